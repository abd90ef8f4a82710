// Stand-in server for the app's REST API: groups (api.md 3g, §4 GroupDataManager); keeps Store.imGroups in step.
package standin.server;

class GroupRoutes implements Area {
    public void register(StandInServer s) {
    }
}
