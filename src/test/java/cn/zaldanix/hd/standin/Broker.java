package cn.zaldanix.hd.standin;

import io.moquette.broker.Server;

import java.io.IOException;
import java.net.URI;
import java.util.Properties;

/**
 * The app's push broker for the tests and the start: an embedded moquette broker, in memory, at the
 * address the app's setting mqtt.broker names (surefire's argLine points it at this machine),
 * started with the stand-in server, which publishes its pushes to it.
 */
public final class Broker {

	private Broker() {
	}

	/** Starts the stand-in server and the broker once per JVM. */
	public static synchronized void ensureStarted() throws IOException {
		StandInServer.ensureStarted();
		if (System.getProperty(Push.BROKER) != null) {
			return;
		}
		URI address = URI.create(System.getProperty("mqtt.broker"));
		Properties config = new Properties();
		config.setProperty("host", address.getHost());
		config.setProperty("port", String.valueOf(address.getPort()));
		config.setProperty("websocket_port", "disabled");
		config.setProperty("allow_anonymous", "true");
		config.setProperty("persistence_enabled", "false");
		config.setProperty("telemetry_enabled", "false");
		new Server().startServer(config);
		System.setProperty(Push.BROKER, address.toString());
	}
}
