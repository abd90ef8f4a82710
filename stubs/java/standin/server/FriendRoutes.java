// Stand-in server for the app's REST API: friends, contacts, the shield list (api.md 3c, §4 FriendsDataManager).
package standin.server;

class FriendRoutes implements Area {
    public void register(StandInServer s) {
    }
}
