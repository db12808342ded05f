// Stand-in for the DNS-over-HTTPS providers AdaptiveDns asks (dns.google, doh.opendns.com, cloudflare-dns.com):
// RFC 8484 GET ?dns=<base64url message> or POST application/dns-message. It answers A and AAAA questions from the
// names in the hosts file the JVM uses (-Djdk.net.hosts.file, stubs/hosts) and NXDOMAIN for any other name.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

final class DohStandIn {
    private static final int TYPE_A = 1;
    private static final int TYPE_AAAA = 28;

    private DohStandIn() {
    }

    static void handle(HttpExchange exchange) throws Exception {
        byte[] query = "POST".equals(exchange.getRequestMethod())
                ? exchange.getRequestBody().readAllBytes()
                : Base64.getUrlDecoder().decode(StandIns.query(exchange).getOrDefault("dns", ""));
        ByteBuffer in = ByteBuffer.wrap(query);
        short id = in.getShort();
        in.position(12);
        StringBuilder name = new StringBuilder();
        for (int len = in.get() & 0xff; len > 0; len = in.get() & 0xff) {
            if (name.length() > 0) name.append('.');
            name.append(new String(query, in.position(), len, StandardCharsets.US_ASCII));
            in.position(in.position() + len);
        }
        int qtype = in.getShort() & 0xffff;
        int questionEnd = in.position() + 2;
        List<byte[]> addresses = lookup(name.toString().toLowerCase(Locale.ROOT), qtype == TYPE_A ? 4 : 16);
        List<byte[]> answers = addresses == null || (qtype != TYPE_A && qtype != TYPE_AAAA) ? List.of() : addresses;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer header = ByteBuffer.allocate(12).putShort(id)
                .putShort((short) (addresses == null ? 0x8183 : 0x8180)) // response, RD, RA; rcode 3 = NXDOMAIN
                .putShort((short) 1).putShort((short) answers.size())
                .putShort((short) 0).putShort((short) 0);
        out.write(header.array());
        out.write(query, 12, questionEnd - 12);
        for (byte[] address : answers) {
            out.write(ByteBuffer.allocate(12).putShort((short) 0xc00c).putShort((short) qtype).putShort((short) 1)
                    .putInt(600).putShort((short) address.length).array());
            out.write(address);
        }
        StandIns.reply(exchange, 200, "application/dns-message", out.toByteArray());
    }

    /** The hosts file's addresses of the given length for name, or null when the file does not name it. */
    private static List<byte[]> lookup(String name, int length) throws IOException {
        List<byte[]> found = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file")))) {
            String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < fields.length; i++) {
                if (!fields[i].equalsIgnoreCase(name)) continue;
                if (found == null) found = new ArrayList<>();
                byte[] address = InetAddress.getByName(fields[0]).getAddress();
                if (address.length == length) found.add(address);
            }
        }
        return found;
    }
}
