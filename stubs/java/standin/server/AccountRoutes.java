// Stand-in server for the app's REST API: user profile, courses and money (api.md 3b, 3f).
package standin.server;

class AccountRoutes implements Area {
    public void register(StandInServer s) {
    }
}
