/*
 * Manages router port mappings over UPnP. Every method runs SSDP discovery again, takes the
 * gateway it finds, and then opens, deletes, maps or checks a fixed set of ports. The methods are
 * static synchronized, so only one of them runs at a time across the class. When no gateway is
 * found, nothing is changed, and every Throwable is recorded and swallowed. Shared state is the
 * public address written by checkPorts and the audio port read by every method.
 */
package unnamed;

public class PortManager {
    
    /**
     * External IP as last reported by the gateway in checkPorts. checkPorts sets it to null when
     * no gateway is found.
     */
    public static String publicAddress = null;
    /**
     * Starts at UDP_PORT_DEFAULT. Each method reads the current value when it runs, so a change
     * takes effect on the next call.
     */
    public static int udpAudioPort = AppConstants.UDP_PORT_DEFAULT;
    
    public static synchronized void openUdpPort() {
        try{
            SsdpGatewayFinder finder = new SsdpGatewayFinder();
            finder.discover();
            UpnpDevice gateway = finder.findGateway();
            // Only the audio port is opened here, over UDP.
            int port = udpAudioPort;
            if(gateway != null) gateway.openPort(port, "UDP");
        }catch(Throwable t){
			CrashHandler.recordError(t);
        }
    }
    
    public static synchronized void openAllPorts() {
        try{
            SsdpGatewayFinder finder = new SsdpGatewayFinder();
            finder.discover();
            UpnpDevice gateway = finder.findGateway();
            if(gateway != null){
				gateway.openPort(AppPreferences.getPort(), "TCP");
				// Port 8080 is opened separately only when the configured port differs, so it is
				// never opened twice.
				if(AppPreferences.getPort().intValue() != 8080){
					gateway.openPort(8080, "TCP");
				}
				gateway.openPort(8443, "TCP");
				gateway.openPort(6060, "TCP");
				gateway.openPort(AppConstants.TCP_PORT_ALT, "TCP");
				gateway.openPort(AppConstants.UDP_PORT_DEFAULT, "UDP");
				int audioPort = udpAudioPort;
				// The audio port is opened again only when it differs from the default already
				// opened above. For example, configured 9000 and audio 50010 give 8 calls, while
				// configured 8080 and audio 50001 give 6.
				if(AppConstants.UDP_PORT_DEFAULT != audioPort) {
					gateway.openPort(audioPort, "UDP");
				}
				gateway.openPort(AppConstants.UDP_PORT_ALT, "UDP");
			}
        }catch(Throwable t){
			CrashHandler.recordError(t);
        }
    }
    
    /**
     * Deletes the same set that openAllPorts opens, with the same 8080 and audio-port checks; the
     * two lists must be kept in step.
     */
    public static synchronized void closePorts() {
        try{
            SsdpGatewayFinder finder = new SsdpGatewayFinder();
            finder.discover();
            UpnpDevice gateway = finder.findGateway();
            if(gateway != null){
				gateway.deletePortMapping(AppPreferences.getPort(), "TCP");
				if(AppPreferences.getPort().intValue() != 8080){
					gateway.deletePortMapping(8080, "TCP");
				}
				gateway.deletePortMapping(8443, "TCP");
				gateway.deletePortMapping(6060, "TCP");
				gateway.deletePortMapping(AppConstants.TCP_PORT_ALT, "TCP");
				gateway.deletePortMapping(AppConstants.UDP_PORT_DEFAULT, "UDP");
				int audioPort = udpAudioPort;
				if(AppConstants.UDP_PORT_DEFAULT != audioPort) {
					gateway.deletePortMapping(audioPort, "UDP");
				}
				gateway.deletePortMapping(AppConstants.UDP_PORT_ALT, "UDP");
			}
        }catch(Throwable t){
			CrashHandler.recordError(t);
        }
    }
    
    public static String getPublicAddress() {
        return publicAddress;
    }
    
    public static synchronized boolean checkPorts() {
        try{
            SsdpGatewayFinder finder = new SsdpGatewayFinder();
            finder.discover();
            UpnpDevice gateway = finder.findGateway();
            if(gateway == null) {
                publicAddress = null;
                return false;
            }

            String ipText = gateway.getLocalAddress().getHostAddress();
            
            publicAddress = gateway.getExternalIpAddress();
            
            // With a configured port of 8080 this result is false without a call. 8080 is not
            // mapped anywhere in this method.
            boolean port = AppPreferences.getPort().intValue() != 8080 ? gateway.mapPort(AppPreferences.getPort(), ipText, "TCP") : false;
			
            boolean port8443 = gateway.mapPort(8443, ipText, "TCP");
            boolean port6060 = gateway.mapPort(6060, ipText, "TCP");
			boolean port50002 = gateway.mapPort(AppConstants.TCP_PORT_ALT, ipText, "TCP");
            
			// This mapping uses the current audio port, while the logged label below uses
			// UDP_PORT_DEFAULT.
			boolean port50001 = gateway.mapPort(udpAudioPort, ipText, "UDP");
            boolean port50003 = gateway.mapPort(AppConstants.UDP_PORT_ALT, ipText, "UDP");

            CrashHandler.setCustomValue("aaa_ipPorts", "port" + AppPreferences.getPort() + " " + port + " port8443 " + port8443 + " port6060 " + port6060 + " port" + AppConstants.TCP_PORT_ALT + " " + port50002 + " port" + AppConstants.UDP_PORT_DEFAULT + " " + port50001 + " port" + AppConstants.UDP_PORT_ALT + " " + port50003);
            CrashHandler.setCustomValue("aaa_ipExternal", publicAddress);

            // One successful mapping is enough. For example, if only 8443 maps, the result is
            // true.
            return port || port8443 || port6060 || port50002 || port50001 || port50003;
        }catch(Throwable t){
			CrashHandler.recordError(t);
            return false;
        }
    }

    /**
     * Checks the same set as checkPorts using checkPortMapping and only logs the results. It does
     * not change publicAddress.
     */
    public static synchronized void logPortStatus() {
        try{
            SsdpGatewayFinder finder = new SsdpGatewayFinder();
            finder.discover();
            UpnpDevice gateway = finder.findGateway();
            if(gateway == null) return;
            
            String ipText = gateway.getLocalAddress().getHostAddress();
            
            boolean port = AppPreferences.getPort().intValue() != 8080 ? gateway.checkPortMapping(AppPreferences.getPort().intValue(), ipText, "TCP") : false;
			
            boolean port8443 = gateway.checkPortMapping(8443, ipText, "TCP");
            boolean port6060 = gateway.checkPortMapping(6060, ipText, "TCP");
			boolean port50002 = gateway.checkPortMapping(AppConstants.TCP_PORT_ALT, ipText, "TCP");
            
			boolean port50001 = gateway.checkPortMapping(udpAudioPort, ipText, "UDP");
            boolean port50003 = gateway.checkPortMapping(AppConstants.UDP_PORT_ALT, ipText, "UDP");

            // Writes the same crash key as checkPorts, so the later call's text replaces the
            // earlier one.
            CrashHandler.setCustomValue("aaa_ipPorts", "port" + AppPreferences.getPort() + " " + port + " port8443 " + port8443 + " port6060 " + port6060 + " port" + AppConstants.TCP_PORT_ALT + " " + port50002 + " port" + AppConstants.UDP_PORT_DEFAULT + " " + port50001 + " port" + AppConstants.UDP_PORT_ALT + " " + port50003);
        }catch(Throwable t){
			CrashHandler.recordError(t);
        }
    }
    
    public static synchronized void logAudioPortChanged() {
        try{
            SsdpGatewayFinder finder = new SsdpGatewayFinder();
            finder.discover();
            UpnpDevice gateway = finder.findGateway();
            if(gateway == null) return;

            String ipText = gateway.getLocalAddress().getHostAddress();
            int port = udpAudioPort;
            boolean forwarded = gateway.mapPort(port, ipText, "UDP");

            // The port number is part of the key. For example, port 50010 mapped successfully
            // gives key "aa_audioBabyRecorderPortChanged50010" with value "true".
            CrashHandler.setCustomValue("aa_audioBabyRecorderPortChanged" + port, forwarded + "");
        }catch(Throwable t){
			CrashHandler.recordError(t);
        }
    }
}
