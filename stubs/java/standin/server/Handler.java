// Stand-in server for the app's REST API and IM service: one endpoint.
package standin.server;

public interface Handler {
    /** Returns the reply body: a Map, a List (bare array), a String or a Json.Raw; null gives {}. */
    Object handle(Req r) throws Exception;
}
