// Stand-in server for the app's REST API: homework, answers, comments, stars (api.md 3d).
package standin.server;

class HomeworkRoutes implements Area {
    public void register(StandInServer s) {
    }
}
