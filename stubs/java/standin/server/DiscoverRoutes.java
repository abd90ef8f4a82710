// Stand-in server for the app's REST API: teachers, discovery, search (api.md 3e); the article search on community.example.
package standin.server;

class DiscoverRoutes implements Area {
    public void register(StandInServer s) {
    }
}
