/* Stand-in endpoints: the connectivity probe the SDK asks before it reports the network as up. */
package standin;

final class ProbeEndpoints {
    private ProbeEndpoints() {
    }

    static void register() {
        StandInServer.on("u.vendor.example/", request -> StandInServer.Response.json("{\"errno\":0,\"path\":\"" + request.path + "\"}"));
    }
}
