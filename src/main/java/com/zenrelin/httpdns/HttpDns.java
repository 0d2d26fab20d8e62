/*
 * Resolves host names through a remote HTTP DNS service and caches each answer with its expiry.
 * Callers use getHostIp or addPendingHosts, which queue valid hosts in pendingHosts and let
 * scheduleRequest hand a request task to a small thread pool. sendRequest posts the queued names
 * to a server IP, or to serverHost by name after a failure, and parseResponse moves the answered
 * hosts into ipCache, resolvedHosts or noIpHosts. hostLock guards the host lists, cache, SPDY set
 * and port, while stateLock guards the failure count and the server IP list. Failures are counted,
 * and once failureLimit is reached scheduleRequest and sendRequest stop sending.
 */
package com.zenrelin.httpdns;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpDns {
    // Http前缀
    public final String httpPrefix;

    // Host分隔符
    public final String hostSeparator;

    // 单次响应中返回最多IP数
    public final int maxAnswerIps;

    // 请求IP重试个数
    public final int retryLimit;

    public final int maxSpeedIps;

    // 请求HttpDns的最小Host个数
    public final int minHostCount;

    // 整个请求失败阀值
    public final int failureLimit;

    public final int retryFailureLimit;

    // 一次请求中的Host数量上限
    public final int maxHostCount;

    // 读写锁
    private final ReadWriteLock hostLock;
    private final ReadWriteLock spareLock;
    /**
     * Guards failCount, serverIpCount and serverIps; the methods here take it on its own, not
     * nested inside hostLock.
     */
    private final ReadWriteLock stateLock;

    // 请求读取超时时间(ms)
    public int readTimeout;

    // Http连接超时时间(ms)
    public int connectTimeout;

    // HttpDns服务器地址
    private String serverHost;

    // HttpDns服务器主机IP
    private String[] serverIps;

    // Http解析请求路径
    private String resolvePath;

    // 对外提供的服务端口
    private int port;

    // HttpDns服务器端口
    private int serverPort;

    // 请求失败次数
    private int failCount;

    // serverIp有效个数
    private int serverIpCount;

    // 随机数，用于选择服务器IP
    private int randomSeed;

    // HttpDns Dns事件监听
    public ManagerListener listener;

    // 已请求过的Host
    private ArrayList<String> resolvedHosts;

    // 等待请求的Host
    private ArrayList<String> pendingHosts;

    // 无IP响应的Host
    private Set<String> noIpHosts;

    // 缓存Ip和过期时间
    private Map<String, httpdnsIP> ipCache;

    // Spdu IP Set
    private Set<String> spdyIps;

    // 线程池空闲线程保持时间(s)
    public int keepAliveSeconds;

    // 线程池
    public ThreadPoolExecutor executor;

    // 网络状态
    private NetworkType networkType;

    // 调试探针
    private boolean debug;
    /**
     * When set, requests carry an extra test=1 flag in the hdns header.
     */
    private boolean testMode;
    /**
     * When set, an IOException whose message names a resolve or connect failure queues a system
     * DNS or socket diagnostic task instead of notifying listeners at once.
     */
    private boolean systemFallback;

    /**
     * Runnable handed to the executor; type selects the work to run on the pool thread, and event
     * is used only by the two diagnostic types, which fill it in and notify listeners.
     */
    class ThreadPoolTask implements Runnable {

        ThreadType type;
        DnsEvent event;

        public ThreadPoolTask(ThreadType type, DnsEvent event) {
            this.type = type;
            this.event = event;
        }

        @Override
        public void run() {
            // Request tasks carry a null event, since sendRequest builds its own.
            if (type == ThreadType.HTTPDNSREQUEST) {
                sendRequest();
            } else if (type == ThreadType.SYSTEMDNSTEST) {
                // Both diagnostics probe a fixed host rather than the name from the failed
                // request.
                testSystemDns("gw.alicdn.com", event);
            } else if (type == ThreadType.SYSTEMHTTPTEST) {
                testSocketConnect("gw.alicdn.com", event);
            }
        }
    }

    /**
     * Private so the only instance comes from Singleton; it sets fixed limits, starts with two
     * server IPs in a four-slot array that parseResponse can refill, and picks randomSeed once, so
     * this instance keeps choosing the same server slot.
     */
    private HttpDns() {
        httpPrefix = "http://";
        hostSeparator = "\n";
        maxAnswerIps = 4;
        retryLimit = 2;
        maxSpeedIps = 4;
        minHostCount = 1;
        failureLimit = 3;
        retryFailureLimit = 3;
        maxHostCount = 20;

        hostLock = new ReentrantReadWriteLock();
        spareLock = new ReentrantReadWriteLock();
        stateLock = new ReentrantReadWriteLock();

        readTimeout = 15 * 1000;
        connectTimeout = 15 * 1000;

        serverHost = "httpdns.danuoyi.tbcache.com";
        resolvePath = "/multi_dns_resolve";
        serverPort = 80;
        // Sized to maxAnswerIps because parseResponse writes at most that many server IPs.
        serverIps = new String[maxAnswerIps];
        if (serverIps != null) {
            // 系统属性 httpdns.server.ip 可把两个服务器IP指向别处（测试时为本机）
            serverIps[0] = System.getProperty("httpdns.server.ip", "42.156.166.50");
            serverIps[1] = System.getProperty("httpdns.server.ip", "42.156.190.9");
            serverIpCount = 2;
        }
        failCount = 0;
        port = 80;
        readTimeout = 15 * 1000;
        connectTimeout = 15 * 1000;
        randomSeed = 0;

        Random random = new Random();
        // Value in 0..99; later reduced modulo serverIpCount to pick a server IP, and also sent in
        // the request header.
        randomSeed = random.nextInt(100);

        listener = null;
        resolvedHosts = new ArrayList<String>();
        pendingHosts = new ArrayList<String>();
        noIpHosts = new HashSet<String>();
        ipCache = new HashMap<String, httpdnsIP>();
        spdyIps = new HashSet<String>();

        debug = false;
        testMode = false;
        systemFallback = false;
        keepAliveSeconds = 60;

        // One core thread, up to three threads and four queued tasks; when all are full,
        // DiscardOldestPolicy drops the oldest queued task, so execute does not block the caller.
        executor = new ThreadPoolExecutor(1, 3, keepAliveSeconds, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(4), new ThreadPoolExecutor.DiscardOldestPolicy());

        networkType = NetworkType.HTTPDNS_CONNECTNOTYPE;
    }

    // 单实例
    private static class Singleton {
        /**
         * Holder idiom: the instance is created when getInstance first touches Singleton, and JVM
         * class initialization makes that creation happen once across threads.
         */
        static HttpDns instance = new HttpDns();
    }

    public static HttpDns getInstance() {
        return Singleton.instance;
    }

    /**
     * Drops the task without notice when executor is null; otherwise the pool's queue and discard
     * policy decide when, or whether, it runs.
     */
    private void submitTask(ThreadType type, DnsEvent event) {
        if (executor != null) {
            ThreadPoolTask task = new ThreadPoolTask(type, event);
            executor.execute(task);
        }
    }

    /**
     * 记录单次请求的失败
     */
    private void recordFailure() {
        stateLock.writeLock().lock();
        // Each increment moves toward failureLimit (3), after which scheduleRequest and
        // sendRequest stop sending; a nonzero count also switches sendRequest from server IPs to
        // serverHost.
        failCount += 1;
        stateLock.writeLock().unlock();
    }

    /**
     * Accepts only non-empty strings made of ASCII letters, digits, dots and hyphens, e.g.
     * "a-b.example.com" passes while "a_b.com" or "" fails; label length and dot placement are not
     * checked.
     */
    private static boolean isValidHost(String hostStr) {
        if (hostStr == null) {
            return false;
        }
        char[] domainArr = hostStr.toCharArray();
        if (domainArr.length > 0) {
            int i;
            boolean isValid = true;
            for (i = 0; i < domainArr.length; i++) {
                if (!((domainArr[i] >= 'A' && domainArr[i] <= 'Z') ||
                        (domainArr[i] >= 'a' && domainArr[i] <= 'z') ||
                        (domainArr[i] >= '0' && domainArr[i] <= '9') ||
                        domainArr[i] == '.' ||
                        domainArr[i] == '-')) {
                    isValid = false;
                    break;
                }
            }
            return isValid;
        } else {
            return false;
        }
    }

    /**
     * 此方法会提交一个任务到线程池，当存在等待请求的域名且失败次数小于限定时
     */
    private void scheduleRequest() {
        // The pending check and the failure check each take only their own lock, and sendRequest
        // rechecks both before sending.
        boolean shouldSchedule = false;

        hostLock.readLock().lock();
        if (pendingHosts.size() > 0) {
            shouldSchedule = true;
        }
        hostLock.readLock().unlock();

        stateLock.readLock().lock();
        if (failCount >= failureLimit) {
            // 多次请求失败后将不再请求httpdns
            shouldSchedule = false;
        }
        stateLock.readLock().unlock();

        if (shouldSchedule) {
            submitTask(ThreadType.HTTPDNSREQUEST, null);
        }
    }

    private static boolean isValidIp(String ipStr) {
        if (ipStr == null) {
            return false;
        }
        Pattern ipPattern = Pattern
                .compile("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$");
        return ipPattern.matcher(ipStr).matches();
    }

    /**
     * Expects a JSON object whose "dns" field holds the text of a JSON array and whose "port"
     * field is an int; each array entry gives host, ttl and "ips", which is itself the text of an
     * array of ip/spdy objects. A JSONException stops the rest of the response and is reported to
     * listeners, while entries handled before it stay applied.
     */
    private void parseResponse(String responseStr) throws IOException {
        if (responseStr == null || ipCache == null || spdyIps == null) {
            return;
        }

        // Monotonic seconds from nanoTime, the same clock getHostIp compares against, so
        // wall-clock changes do not affect expiry.
        long seconds = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime());
        // 解析请求结果
        if (debug) {
            System.out.println("httpdns answer is : " + responseStr);
        }

        JSONTokener jsonParser;
        JSONObject obj;
        String hosts;
        int port;

        try {
            jsonParser = new JSONTokener(responseStr);
            obj = (JSONObject) jsonParser.nextValue();
            if (obj == null) {
                if (listener != null) {
                    new DnsEvent(this, MessageType.RESLOVERROR).setMessage(responseStr);
                    listener.notifyListeners();
                }
                return;
            }
            // The dns value is parsed a second time below as its own JSON text, and the ips of
            // each entry are parsed the same way.
            hosts = obj.getString("dns");
            port = obj.getInt("port");

            // 实例化dns对象
            jsonParser = new JSONTokener(hosts);
            JSONArray hostsJson = (JSONArray) jsonParser.nextValue();
            if (hostsJson == null) {
                return;
            }
            for (int i = 0; i < hostsJson.length(); i++) {
                obj = hostsJson.getJSONObject(i);
                String host = obj.getString("host");
                String ips = obj.getString("ips");
                long ttl = obj.getLong("ttl");

                // 实例化IP
                jsonParser = new JSONTokener(ips);
                JSONArray ipsJson = (JSONArray) jsonParser.nextValue();
                // A host with no IPs leaves the queue and goes into noIpHosts, which stops
                // getHostIp from queueing it again.
                if (ipsJson == null || ipsJson.length() == 0) {
                    // 返回的IP数为空
                    hostLock.writeLock().lock();
                    pendingHosts.remove(host);
                    noIpHosts.add(host);
                    hostLock.writeLock().unlock();
                    continue;
                }

                JSONObject ipObj = ipsJson.getJSONObject(0);
                String firstIp = ipObj.getString("ip");
                int firstIpSpdyState = ipObj.getInt("spdy");

                // An invalid first IP skips the host entirely and leaves it in pendingHosts, so
                // the next request asks for it again.
                if (!isValidIp(firstIp)) {
                    // IP是无效地址
                    continue;
                }

                // 缓存解析结果
                long expiredTime = ttl + seconds;

                // An answer for serverHost refreshes the server IP list instead of the cache; this
                // is how the name that sendRequest adds after failures comes back as IPs.
                if (host.equals(serverHost)) {
                    // 更新服务地址IP
                    int ipCount = ipsJson.length();
                    // Caps the count at maxAnswerIps (4) to fit serverIps; e.g. 6 answers keep the
                    // first 4.
                    if (ipCount > maxAnswerIps) {
                        ipCount = maxAnswerIps;
                    }

                    stateLock.writeLock().lock();
                    serverIpCount = ipCount;
                    serverIps[0] = firstIp;
                    // An invalid IP at index j leaves whatever that slot held before, while
                    // serverIpCount still counts the slot.
                    for (int j = 1; j < ipCount; j++) {
                        ipObj = ipsJson.getJSONObject(j);
                        String ipJ = ipObj.getString("ip");
                        if (isValidIp(ipJ)) {
                            serverIps[j] = ipJ;
                        }
                    }
                    stateLock.writeLock().unlock();
                    continue;
                }

                // SPDY IP设定
                String ip = firstIp;
                int useSpdy = firstIpSpdyState;
                // Prefers a SPDY address: when the first IP has spdy 0, the first later entry with
                // spdy 1 replaces it, e.g. a,0 then b,1 then c,1 yields b marked SPDY; if none has
                // 1, the first IP is kept and not marked.
                if (firstIpSpdyState == 0) {
                    for (int j = 1; j < ipsJson.length(); j++) {
                        ipObj = ipsJson.getJSONObject(j);
                        useSpdy = ipObj.getInt("spdy");
                        if (useSpdy == 1) {
                            ip = ipObj.getString("ip");
                            break;
                        }
                    }
                }

                if (debug) {
                    System.out.println("httpdns add host in httpdns " + host + " " + ip + " " + expiredTime);
                }

                boolean isSpdy = false;
                if (useSpdy == 1) {
                    isSpdy = true;
                }

                hostLock.writeLock().lock();
                // Stores expiredTime, e.g. ttl 300 received at monotonic second 1000 expires at
                // 1300; the host moves from pending to resolved in the same locked step.
                ipCache.put(host, new httpdnsIP(ip, expiredTime));
                if (isSpdy) {
                    spdyIps.add(ip);
                }
                pendingHosts.remove(host);
                resolvedHosts.add(host);
                hostLock.writeLock().unlock();
            }

            // Only a positive port replaces the served port; the local port shadows the field,
            // hence this.port.
            if (port > 0) {
                hostLock.writeLock().lock();
                this.port = port;
                hostLock.writeLock().unlock();
            }
        } catch (JSONException e) {
            if (listener != null) {
                new DnsEvent(this, MessageType.RESLOVERROR).setMessage("ex:" + e.getMessage() + "," + responseStr);
                listener.notifyListeners();
            }
        }
    }

    /**
     * Takes a comma-separated list, e.g. "a.com,b_c.com,a.com" queues a.com once and drops
     * b_c.com; unlike getHostIp it applies no name filter and ignores noIpHosts and resolvedHosts,
     * then schedules a request when any part was valid.
     */
    public final void addPendingHosts(String host) {
        if (host == null) {
            return;
        }

        // The read lock is released before the write lock below is taken, since a held read lock
        // cannot be upgraded to a write lock.
        hostLock.readLock().lock();
        if (resolvedHosts == null || pendingHosts == null) {
            hostLock.readLock().unlock();
            return;
        }
        hostLock.readLock().unlock();

        boolean hasValidHost = false;
        boolean shouldSchedule = false;

        String[] hostArr = host.split(",");
        hostLock.writeLock().lock();
        if (hostArr != null) {
            for (int j = 0; j < hostArr.length; j++) {
                if (isValidHost(hostArr[j])) {
                    hasValidHost = true;
                    if (!pendingHosts.contains(hostArr[j])) {
                        pendingHosts.add(hostArr[j]);
                    }
                }
            }
        }
        hostLock.writeLock().unlock();

        if (hasValidHost) {
            if (debug) {
                System.out.println("httpdns it has host to check");
            }
            shouldSchedule = true;
        }

        if (shouldSchedule) {
            scheduleRequest();
        }
    }

    /**
     * 请求httpdns服务
     */
    public final void sendRequest() {
        // Builds a newline-separated POST body from every pending host, e.g. pending a.com and
        // b.com with failCount 1 gives a.com, b.com and serverHost on three lines, so the reply
        // also refreshes the server IPs; hosts stay pending until parseResponse removes them.
        String args = "";

        hostLock.readLock().lock();
        for (int i = 0; i < pendingHosts.size(); i++) {
            if (i != 0) {
                args += hostSeparator;
            }
            args += pendingHosts.get(i);
        }
        hostLock.readLock().unlock();

        stateLock.readLock().lock();
        if (failCount > 0) {
            args += hostSeparator;
            args += serverHost;
        }
        stateLock.readLock().unlock();

        if (debug) {
            System.out.println("httpdns args is : " + args);
        }

        // Nothing pending and no failures means there is nothing to ask for.
        if (args.equals("")) {
            args = null;
        }
        if (args == null) {
            return;
        }

        DnsEvent httpdnsEvent = new DnsEvent(this, MessageType.DNSNONE);
        // 发起Post请求
        if (debug) {
            System.out.println("httpdns sendRequest");
        }
        // Up to retryLimit (2) attempts; only an exception or a null connection leads to another
        // attempt, while any HTTP response code ends the method.
        for (int i = 0; i < retryLimit; i++) {
            stateLock.readLock().lock();
            if (failCount >= failureLimit) {
                // 多次连接失败暂时不再请求
                stateLock.readLock().unlock();
                return;
            }
            stateLock.readLock().unlock();

            HttpURLConnection conn = null;
            OutputStreamWriter wr = null;
            InputStream inStream = null;
            BufferedReader reader = null;
            URL url;
            try {
                long reqStartTime = 0;
                if (listener != null) {
                    reqStartTime = System.nanoTime();
                }

                stateLock.readLock().lock();
                String urlStr;
                // With no failures a server IP is used directly, bypassing system DNS; after any
                // failure the request goes to serverHost by name. E.g. randomSeed 37 with two
                // server IPs picks index 37 % 2 = 1.
                if (failCount == 0) {
                    int ipIndex;
                    if (serverIpCount == 1) {
                        ipIndex = 0;
                    } else {
                        ipIndex = randomSeed % serverIpCount;
                    }
                    if (ipIndex < 0 || ipIndex > serverIpCount) {
                        ipIndex = 0;
                    }
                    urlStr = httpPrefix + serverIps[ipIndex];
                } else {
                    urlStr = httpPrefix + serverHost;
                }
                stateLock.readLock().unlock();

                urlStr = urlStr + ":";
                urlStr = urlStr + String.valueOf(serverPort);
                urlStr = urlStr + resolvePath;

                url = new URL(urlStr);

                if (debug) {
                    System.out.println("httpdns url : " + url.toString());
                }

                // The connection passes through the imported instrumentation wrapper; a null
                // result counts as a failure and moves on to the next attempt.
                conn = (HttpURLConnection) NBSInstrumentation
                        .openConnection(url.openConnection());
                if (conn == null) {
                    if (debug) {
                        System.out.println("httpdns error while request httpdns");
                    }
                    recordFailure();

                    if (listener != null) {
                        httpdnsEvent.setType(MessageType.DNSFAIL);
                        httpdnsEvent.setMessage("conn_is_null");
                        listener.notifyListeners();
                    }
                    continue;
                }

                conn.setRequestMethod("POST");
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);
                // The hdns header carries the protocol version and randomSeed, plus test=1 in
                // testMode.
                if (testMode) {
                    conn.setRequestProperty("hdns", "v=1.0&rand=" + String.valueOf(randomSeed) + "&test=1");
                } else {
                    conn.setRequestProperty("hdns", "v=1.0&rand=" + String.valueOf(randomSeed));
                }

                conn.setDoOutput(true);

                OutputStream out = conn.getOutputStream();

                wr = new OutputStreamWriter(out);
                // OutputStreamWriter without a charset writes the body in the platform default
                // encoding.
                wr.write(args);
                wr.flush();

                StringBuffer answerRecer = new StringBuffer();
                inStream = conn.getInputStream();

                InputStreamReader isReader = new InputStreamReader(inStream);
                reader = new BufferedReader(isReader);
                String line;
                // readLine strips line breaks, so a multi-line reply is joined into one string
                // before parsing.
                while ((line = reader.readLine()) != null) {
                    answerRecer.append(line);
                }
                wr.close();
                reader.close();

                // The status is read after the body, and the body is parsed only for 200.
                int rCode = conn.getResponseCode();
                if (rCode == HttpURLConnection.HTTP_OK) {
                    // 解析httpdns结果
                    parseResponse(answerRecer.toString());

                    // 处理过来之后返回
                    return;
                } else {
                    if (debug) {
                        System.out.println("httpdns error with response code :" + rCode);
                    }
                    return;
                }
            } catch (MalformedURLException e) {
                if (debug) {
                    e.printStackTrace();
                }
                recordFailure();
                if (listener != null) {
                    httpdnsEvent.setType(MessageType.DNSFAIL);
                    httpdnsEvent.setMessage("MalformedURLException:" + e.getMessage());
                    listener.notifyListeners();
                }
            } catch (IOException e) {
                if (debug) {
                    e.printStackTrace();
                }
                recordFailure();
                if (listener != null) {
                    String errorMsg = e.getMessage();
                    boolean sended = false;
                    httpdnsEvent.setType(MessageType.DNSFAIL);
                    httpdnsEvent.setMessage("IOException:" + errorMsg);
                    if (errorMsg != null) {
                        if (errorMsg.contains("Unable to resolve host")) {
                            if (systemFallback) {
                                sended = true;
                                submitTask(ThreadType.SYSTEMDNSTEST, httpdnsEvent);
                            }
                        } else if (errorMsg.contains("failed to connect to")) {
                            if (systemFallback) {
                                sended = true;
                                submitTask(ThreadType.SYSTEMHTTPTEST, httpdnsEvent);
                            }
                        }
                    }
                    if (!sended) {
                        listener.notifyListeners();
                    }
                }
            } catch (Exception e) {
                if (debug) {
                    e.printStackTrace();
                }
                recordFailure();
                if (listener != null) {
                    httpdnsEvent.setType(MessageType.DNSFAIL);
                    httpdnsEvent.setMessage("Exception:" + e.getMessage());
                    listener.notifyListeners();
                }
            } finally {
                // Close errors are ignored; disconnect releases the connection whether the attempt
                // succeeded or failed.
                try {
                    if (wr != null) {
                        wr.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Runs on a pool thread; stores either the resolved InetAddress text or the
     * UnknownHostException message on the event, then notifies. Does nothing without a listener.
     */
    public final void testSystemDns(String host, DnsEvent httpdnsEvent) {
        if (listener != null) {
            InetAddress addr = null;
            String Exres = null;
            try {
                addr = InetAddress.getByName(host);
            } catch (UnknownHostException e1) {
                Exres = e1.getMessage();
            }

            if (addr != null) {
                httpdnsEvent.setTestResult(addr.toString());
            } else {
                httpdnsEvent.setTestResult(Exres);
            }
            listener.notifyListeners();
        }
    }

    /**
     * Resolves the host and opens a plain TCP connection to port 80 with no timeout set here,
     * closing it right away; any resolve, connect or close error message becomes the event result.
     */
    public final void testSocketConnect(String host, DnsEvent httpdnsEvent) {
        if (listener != null) {
            String Exres = null;
            try {
                InetAddress addr = InetAddress.getByName(host);
                Socket socket = new Socket(addr, 80);
                try {
                    socket.close();
                } catch (IOException e) {
                    Exres = e.getMessage();
                }
            } catch (UnknownHostException e) {
                Exres = e.getMessage();
            } catch (IOException e) {
                Exres = e.getMessage();
            }

            // 成功时结果为null
            httpdnsEvent.setTestResult(Exres);

            listener.notifyListeners();
        }
    }

    /**
     * True only for a well-formed IPv4 string that parseResponse recorded as SPDY-capable.
     */
    public final boolean isSpdyIp(String ip) {
        hostLock.readLock().lock();
        try {
            if (isValidIp(ip) && spdyIps.contains(ip)) {
                return true;
            } else {
                return false;
            }
        } finally {
            hostLock.readLock().unlock();
        }
    }

    /**
     * A stored port of 0 maps to 80; parseResponse writes only positive values, and this read
     * takes no lock.
     */
    public final int getPort() {
        return port == 0 ? 80 : port;
    }

    /**
     * Returns the cached IP while unexpired, else null; a miss also queues the host when it passes
     * isValidHost, contains one of three fixed name fragments, is not in noIpHosts, is not already
     * pending, and is either unresolved or has a cache entry (here an expired or empty one). The
     * caller gets null now and must ask again after the background request.
     */
    public final String getHostIp(String host) {
        String ipstr = null;
        hostLock.readLock().lock();
        if (ipCache != null && ipCache.containsKey(host)) {
            ipstr = ipCache.get(host).getIp();
            // 超过TTL的记录不再返回
            if (ipstr.equals("") || ipCache.get(host).expireTime <= TimeUnit.NANOSECONDS.toSeconds(System.nanoTime())) {
                ipstr = null;
            }
        } else {
            ipstr = null;
        }
        hostLock.readLock().unlock();

        if (ipstr == null) {
            if (resolvedHosts != null && pendingHosts != null) {
                boolean shouldSchedule = false;
                // The read lock was released above before this write lock is taken, because a held
                // read lock cannot be upgraded.
                hostLock.writeLock().lock();
                // 判断域名是否被支持且没有解析过
                if (isValidHost(host)) {
                    if (host.contains("alicdn") || host.contains("taobaocdn") || host.contains("tb.cn")) {
                        // 判断之前没有无IP响应
                        if (!noIpHosts.contains(host)) {
                            // 判断暂时还不存在（已过期的记录重新请求）
                            if (!pendingHosts.contains(host) && (!resolvedHosts.contains(host) || ipCache.containsKey(host))) {
                                pendingHosts.add(host);
                                shouldSchedule = true;
                            }
                        }
                    }
                }
                hostLock.writeLock().unlock();

                if (shouldSchedule) {
                    scheduleRequest();
                }
            }
        }

        if (debug) {
            System.out.println("httpdns :host " + host + " ip " + ipstr);
        }
        return ipstr;
    }

    /**
     * Cache value: the chosen IP and its expiry in nanoTime-based seconds, compared against the
     * same clock in getHostIp.
     */
    public class httpdnsIP {
        public String ip;
        public long expireTime;

        public httpdnsIP(String _ip, long expire) {
            ip = _ip;
            expireTime = expire;
        }

        public final String getIp() {
            return ip;
        }
    }
}
