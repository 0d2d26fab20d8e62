/*
 * Stand-in for the push side of the app's servers: when the stand-in stores something for another
 * user it publishes what the app's MQTT client expects (the payloads NotificationCenter reads) to
 * the broker that the tests and the start run beside it (paho, QoS 1). The broker's address is the
 * system property standin.broker, set when that broker starts; without one nothing is published.
 */
package cn.zaldanix.hd.standin;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class Push {

    /** Set to the broker's tcp:// address while one runs in this JVM. */
    public static final String BROKER = "standin.broker";

    private static MqttClient client;

    private Push() {
    }

    /** {"action":"needupdate","module":...} plus the pairs, to the topic. */
    static void needUpdate(String topic, String module, Object... kv) {
        String broker = System.getProperty(BROKER);
        if (broker == null) {
            return;
        }
        JSONObject payload = new JSONObject(true);
        payload.put("action", "needupdate");
        payload.put("module", module);
        for (int i = 0; i < kv.length; i += 2) {
            payload.put((String) kv[i], kv[i + 1]);
        }
        try {
            if (client == null || !client.isConnected()) {
                client = new MqttClient(broker, "standin", new MemoryPersistence());
                client.connect();
            }
            client.publish(topic, payload.toJSONString().getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            System.out.println("stand-in push to " + topic + " failed: " + e);
        }
    }
}
