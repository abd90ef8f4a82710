// Stand-in server for the app's REST API and IM service: one area's endpoints (listed in StandInServer.AREAS).
package standin.server;

public interface Area {
    /** Registers the area's endpoints (s.api / s.route) and puts in its seed data. */
    void register(StandInServer s);
}
