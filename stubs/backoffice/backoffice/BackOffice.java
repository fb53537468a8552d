/*
 * STAND-IN for the app's back office. The real server cannot be had, so this small plain-Java TCP
 * server plays its part for runs and tests: it speaks the app's own protocol (framing, Huffman
 * codec through ProtocolRegistry, MessageFormatter with the same res/raw/trans_dict), ACKs every
 * data frame and answers from the state that BackOfficeState loads from stubs/backoffice/data.
 * It binds 127.0.0.1 only. It is not part of the app.
 *
 * In-process:   BackOffice bo = new BackOffice(0, new File("stubs/backoffice/data")).start();
 *               bo.getPort(); ... bo.stop();
 * Command line: java -cp <app classes>:<android-all>:<this> backoffice.BackOffice <port> <dataDir> [transDict]
 */
package backoffice;

import com.calbevel.workassure.ir.ProtocolRegistry;
import com.calbevel.workassure.ir.comm.codec.PayloadType;
import com.calbevel.workassure.ir.framework.message.MessageFormatter;
import com.calbevel.workassure.ir.framework.model.TreeNode;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class BackOffice {
    static final char FS = '\u001c';
    static final char GS = '\u001d';
    static final char RS = '\u001e';

    private final int requestedPort;
    private final File dataDir;
    private final File dictFile;
    private final PrintStream log;
    private final Set<String> transactionNames = new HashSet<>();
    private final Set<String> seenIds = new LinkedHashSet<>();
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());
    private BackOfficeState state;
    private ServerSocket server;
    private volatile boolean running;

    public BackOffice(int port, File dataDir) {
        this(port, dataDir, null);
    }

    public BackOffice(int port, File dataDir, File dictFile) {
        this.requestedPort = port;
        this.dataDir = dataDir;
        this.dictFile = dictFile != null ? dictFile : findDictionary(dataDir);
        this.log = System.out;
    }

    /** Loads the dictionary and the data files, binds 127.0.0.1 (port 0 = a free port) and starts accepting. */
    public synchronized BackOffice start() throws IOException {
        String dict = new String(Files.readAllBytes(dictFile.toPath()), StandardCharsets.ISO_8859_1);
        for (String line : dict.split("\n")) {
            line = line.trim();
            if (line.startsWith("TRANSACTION=")) {
                transactionNames.add(line.substring("TRANSACTION=".length()).trim());
            }
        }
        // The app and this server share MessageFormatter.INSTANCE when they run in one JVM; load
        // it only when nobody has, so an app-side dictionary in use is not swapped under it.
        if (MessageFormatter.INSTANCE.getProtocolVersion() == null) {
            MessageFormatter.INSTANCE.load(new StringReader(dict));
        }
        state = new BackOfficeState(dataDir, this);
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort));
        running = true;
        Thread acceptor = new Thread(this::acceptLoop, "BackOffice-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening on 127.0.0.1:" + getPort() + " data=" + dataDir.getPath());
        return this;
    }

    public int getPort() {
        return server == null ? requestedPort : server.getLocalPort();
    }

    public BackOfficeState getState() {
        return state;
    }

    public synchronized void stop() {
        running = false;
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        for (Link link : links) {
            link.close();
        }
        log("stopped");
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: backoffice.BackOffice <port> <dataDir> [transDict]");
            System.exit(2);
        }
        File dict = args.length > 2 ? new File(args[2]) : null;
        BackOffice office = new BackOffice(Integer.parseInt(args[0]), new File(args[1]), dict).start();
        Runtime.getRuntime().addShutdownHook(new Thread(office::stop));
        Thread.currentThread().join();
    }

    private static File findDictionary(File dataDir) {
        File abs = dataDir.getAbsoluteFile();
        File fromData = new File(abs, "../../../src/main/res/raw/trans_dict");
        return fromData.isFile() ? fromData : new File("src/main/res/raw/trans_dict");
    }

    void log(String line) {
        synchronized (log) {
            log.println("[backoffice] " + line);
        }
    }

    // ---- delivery -------------------------------------------------------------------------

    /** Queues a message on the link where this user is logged on; returns false when there is none. */
    boolean deliver(String loginId, TreeNode node, String name) {
        for (Link link : links) {
            if (loginId.equalsIgnoreCase(link.loginId)) {
                link.send(node, name);
                return true;
            }
        }
        return false;
    }

    boolean isConnected(String loginId) {
        for (Link link : links) {
            if (loginId.equalsIgnoreCase(link.loginId)) {
                return true;
            }
        }
        return false;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                Link link = new Link(socket);
                links.add(link);
                if (!running) {
                    // accepted while stop() ran: closed like the links stop() saw
                    link.close();
                    continue;
                }
                Thread t = new Thread(link, "BackOffice-link-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private boolean firstSeen(String id) {
        synchronized (seenIds) {
            if (!seenIds.add(id)) {
                return false;
            }
            if (seenIds.size() > 2000) {
                seenIds.remove(seenIds.iterator().next());
            }
            return true;
        }
    }

    /** One client connection: reads frames, ACKs data, and sends its own frames one at a time. */
    final class Link implements Runnable {
        private final Socket socket;
        private final Deque<Outgoing> queue = new ArrayDeque<>();
        private OutputStream out;
        private String awaiting;
        volatile String loginId;
        String machineId = "";

        Link(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            log("client connected from " + socket.getRemoteSocketAddress());
            try {
                out = socket.getOutputStream();
                state.onConnect(this);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                ByteArrayOutputStream prefix = new ByteArrayOutputStream();
                while (true) {
                    int b = in.read();
                    if (b < 0) {
                        throw new EOFException();
                    }
                    if (b != FS) {
                        prefix.write(b);
                        continue;
                    }
                    byte[] p = prefix.toByteArray();
                    prefix.reset();
                    int length = 0;
                    for (int i = 0; i < p.length - 1; i++) {
                        if (p[i] >= '0' && p[i] <= '9') {
                            length = length * 10 + (p[i] - '0');
                        }
                    }
                    boolean binary = p.length > 0 && p[p.length - 1] == 'B';
                    byte[] payload = new byte[length];
                    in.readFully(payload);
                    byte[] decoded = ProtocolRegistry.getInstance()
                            .getCodec(binary ? PayloadType.BINARY : PayloadType.TEXT).apply(payload);
                    onFrame(decoded);
                }
            } catch (IOException e) {
                log("client disconnected" + (loginId != null ? " (" + loginId + ")" : ""));
            } catch (RuntimeException e) {
                log("link error: " + e);
            } finally {
                close();
            }
        }

        private void onFrame(byte[] data) throws IOException {
            if (data.length == 0) {
                return;
            }
            if (data[0] == 'A') {
                String id = new String(data, 1, data.length - 1, StandardCharsets.ISO_8859_1);
                synchronized (this) {
                    if (id.equals(awaiting)) {
                        queue.pollFirst();
                        awaiting = null;
                        sendHead();
                    }
                }
                return;
            }
            if (data[0] != 'D') {
                return;
            }
            int sep = indexOf(data, (byte) FS, 1);
            if (sep < 0) {
                return;
            }
            String id = new String(data, 1, sep - 1, StandardCharsets.ISO_8859_1);
            byte[] body = new byte[data.length - sep - 1];
            System.arraycopy(data, sep + 1, body, 0, body.length);
            writeFrame(("A" + id).getBytes(StandardCharsets.ISO_8859_1));
            // A message the client re-sends after a reconnect keeps its id and body: handle it once.
            if (firstSeen(id + ":" + java.util.Arrays.hashCode(body))) {
                onBody(body);
            }
        }

        private void onBody(byte[] body) {
            int rs = indexOf(body, (byte) RS, 0);
            byte[] signature = null;
            int textEnd = body.length;
            if (rs >= 0) {
                textEnd = rs;
                signature = new byte[body.length - rs - 1];
                System.arraycopy(body, rs + 1, signature, 0, signature.length);
            }
            String text = new String(body, 0, textEnd, StandardCharsets.ISO_8859_1);
            String[] parts = text.split(String.valueOf(FS), -1);
            int start = -1;
            for (int i = Math.min(6, parts.length); i < parts.length && start < 0; i++) {
                if (transactionNames.contains(parts[i])) {
                    start = i;
                }
            }
            if (start < 0) {
                log("recv unreadable body: " + text.replace(FS, '|'));
                return;
            }
            if (parts.length > 5 && parts[5].startsWith("MIRT|")) {
                state.onMachineId(this, parts[5].substring(5));
            }
            String transaction = text.substring(indexOfField(text, start));
            try {
                TreeNode node = MessageFormatter.INSTANCE.deserialize(transaction.getBytes(StandardCharsets.ISO_8859_1));
                state.handle(this, node, signature);
            } catch (Exception e) {
                log("recv " + parts[start] + " failed: " + e);
            }
        }

        /** Serializes and queues one server transaction: "0" FS NAME FS values..., then D<id> FS. */
        void send(TreeNode node, String name) {
            // The app keys its users by the LoginID as typed at logon: answer in that spelling.
            String login = loginId;
            if (login != null && login.equalsIgnoreCase(node.getValue("LoginID"))) {
                node.setValue("LoginID", login, false);
            }
            byte[] body;
            try {
                body = serialize(node, name);
            } catch (Exception e) {
                log("send " + name + " failed: " + e);
                return;
            }
            String id = Long.toString(nextId.incrementAndGet());
            byte[] head = ("D" + id + FS + "0" + FS).getBytes(StandardCharsets.ISO_8859_1);
            byte[] data = new byte[head.length + body.length];
            System.arraycopy(head, 0, data, 0, head.length);
            System.arraycopy(body, 0, data, head.length, body.length);
            synchronized (this) {
                queue.addLast(new Outgoing(id, data, name, node));
                if (awaiting == null) {
                    sendHead();
                }
            }
            log("sent " + name + BackOfficeState.describe(node));
        }

        private byte[] serialize(TreeNode node, String name) throws Exception {
            try {
                return MessageFormatter.INSTANCE.serialize(node, name);
            } catch (Exception e) {
                // The app may be reloading the shared dictionary at this moment: try once more.
                Thread.sleep(200);
                return MessageFormatter.INSTANCE.serialize(node, name);
            }
        }

        private void sendHead() {
            Outgoing next = queue.peekFirst();
            if (next == null || awaiting != null) {
                return;
            }
            awaiting = next.id;
            try {
                writeFrame(next.data);
            } catch (IOException e) {
                close();
            }
        }

        private void writeFrame(byte[] plain) throws IOException {
            byte[] coded = ProtocolRegistry.getInstance().getCipher(PayloadType.TEXT).encode(plain);
            ByteArrayOutputStream frame = new ByteArrayOutputStream(coded.length + 12);
            frame.write(Integer.toString(coded.length).getBytes(StandardCharsets.ISO_8859_1));
            frame.write('A');
            frame.write(FS);
            frame.write(coded);
            synchronized (socket) {
                out.write(frame.toByteArray());
                out.flush();
            }
        }

        void close() {
            if (!links.remove(this)) {
                return;
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            List<Outgoing> unsent;
            synchronized (this) {
                unsent = new ArrayList<>(queue);
                queue.clear();
            }
            if (loginId != null) {
                for (Outgoing o : unsent) {
                    state.keepForLater(loginId, o.node, o.name);
                }
            }
        }

        String localAddress() {
            return socket.getLocalAddress().getHostAddress();
        }
    }

    private static final class Outgoing {
        final String id;
        final byte[] data;
        final String name;
        final TreeNode node;

        Outgoing(String id, byte[] data, String name, TreeNode node) {
            this.id = id;
            this.data = data;
            this.name = name;
            this.node = node;
        }
    }

    private static int indexOf(byte[] data, byte value, int from) {
        for (int i = from; i < data.length; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOfField(String text, int field) {
        int pos = 0;
        for (int i = 0; i < field; i++) {
            pos = text.indexOf(FS, pos) + 1;
        }
        return pos;
    }
}
