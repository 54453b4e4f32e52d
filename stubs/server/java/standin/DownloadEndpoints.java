/*
 * Stand-in of a download server for the SDK's download engine (com.qihoo.gamecenter.sdkdownload):
 * download.example/file?size=N answers N bytes (byte i is i * 31 mod 256) with their length, so a
 * test can check what arrived.
 */
package standin;

public final class DownloadEndpoints {
    private static final int MAX_SIZE = 64 << 20;

    private DownloadEndpoints() {
    }

    static void register() {
        StandInServer.on("download.example/file", request -> {
            int size;
            try {
                size = Integer.parseInt(request.query.getOrDefault("size", ""));
            } catch (NumberFormatException e) {
                size = -1;
            }
            if (size < 1 || size > MAX_SIZE) {
                return StandInServer.Response.text(400, "bad size");
            }
            return new StandInServer.Response(200, "application/octet-stream", content(size));
        });
    }

    /** The bytes the server sends for {@code size}. */
    public static byte[] content(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31);
        }
        return bytes;
    }
}
