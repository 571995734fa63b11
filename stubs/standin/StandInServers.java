// Stand-ins for the servers this plug-in talks to, which can't be had here, on 127.0.0.1:Port
// (the port that ReportUrl in src/main/assets/PackCfg.json names):
// - the game's launch-report server: POST /report answers 200 and keeps the body;
// - the game's signing server: POST /sign takes {"Content","Token","UID"} and answers
//   {"SignStr"}, "OSS <id>:<HMAC-SHA1 of Content, Base64>" under a secret shared with the OSS stand-in;
// - the Aliyun OSS server (path style): PUT /bucket/key stores the body, GET returns it with ETag,
//   x-oss-request-id and x-oss-hash-crc64ecma; a request whose Authorization is not the signature
//   of its own canonical string gets 403, a missing key 404 NoSuchKey.
package standin;

import com.alibaba.sdk.android.oss.common.utils.CRC64;

import java.io.IOException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;

public class StandInServers extends Dispatcher {
    public static final int Port = 18630;
    private static final String AccessId = "standin";
    private static final byte[] Secret = "stand-in secret of the signing and OSS servers".getBytes();
    private static StandInServers running = null;

    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final AtomicInteger requestIds = new AtomicInteger();

    /** Starts the servers once for this process and returns them. */
    public static synchronized StandInServers start() throws IOException {
        if (running == null) {
            MockWebServer server = new MockWebServer();
            running = new StandInServers();
            server.setDispatcher(running);
            server.start(InetAddress.getByName("127.0.0.1"), Port);
        }
        return running;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            String path = request.getPath();
            if (path.equals("/report")) {
                reports.add(request.getBody().readUtf8());
                return new MockResponse();
            }
            if (path.equals("/sign")) {
                String content = new JSONObject(request.getBody().readUtf8()).getString("Content");
                return new MockResponse().setBody(new JSONObject().put("SignStr", sign(content)).toString());
            }
            return oss(request);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
    }

    private MockResponse oss(RecordedRequest request) throws Exception {
        String key = "/" + String.join("/", request.getRequestUrl().pathSegments());
        String requestId = String.valueOf(requestIds.incrementAndGet());
        // The signature covers only the method, Content-MD5, Content-Type, Date, the x-oss-
        // headers and the decoded path, so unlike OSS this stub neither rejects an old Date nor
        // adds query subresources to the signed resource.
        if (!sign(canonicalString(request, key)).equals(request.getHeader("Authorization"))) {
            return error(403, "SignatureDoesNotMatch", requestId);
        }
        byte[] body;
        if (request.getMethod().equals("PUT")) {
            body = request.getBody().readByteArray();
            objects.put(key, body);
        } else {
            body = objects.get(key);
            if (body == null) {
                return error(404, "NoSuchKey", requestId);
            }
        }
        CRC64 crc = new CRC64();
        crc.update(body, body.length);
        StringBuilder etag = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
            etag.append(String.format("%02X", b));
        }
        MockResponse response = new MockResponse()
                .setHeader("ETag", "\"" + etag + "\"")
                .setHeader("x-oss-request-id", requestId)
                .setHeader("x-oss-hash-crc64ecma", Long.toUnsignedString(crc.getValue()));
        return request.getMethod().equals("PUT") ? response : response.setBody(new Buffer().write(body));
    }

    private static String canonicalString(RecordedRequest request, String resource) {
        StringBuilder sb = new StringBuilder(request.getMethod()).append('\n');
        for (String name : new String[]{"Content-MD5", "Content-Type", "Date"}) {
            String value = request.getHeader(name);
            sb.append(value == null ? "" : value).append('\n');
        }
        TreeMap<String, String> ossHeaders = new TreeMap<>();
        for (String name : request.getHeaders().names()) {
            if (name.toLowerCase().startsWith("x-oss-")) {
                ossHeaders.put(name.toLowerCase(), request.getHeader(name).trim());
            }
        }
        for (Map.Entry<String, String> header : ossHeaders.entrySet()) {
            sb.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        return sb.append(resource).toString();
    }

    private static String sign(String content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(Secret, "HmacSHA1"));
        return "OSS " + AccessId + ":" + Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes("UTF-8")));
    }

    private static MockResponse error(int status, String code, String requestId) {
        return new MockResponse().setResponseCode(status).setHeader("x-oss-request-id", requestId)
                .setHeader("Content-Type", "application/xml")
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
                        + "</Message><RequestId>" + requestId + "</RequestId><HostId>127.0.0.1</HostId></Error>");
    }
}
