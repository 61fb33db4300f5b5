package com.apptimize;

/**
 * Options the app gives the SDK at start.
 */
public class ApptimizeOptions {
    private String deviceName;
    private boolean devicePairingEnabled = true;
    private boolean developerModeDisabled;
    private LogLevel logLevel;
    private ServerRegion serverRegion = ServerRegion.DEFAULT;
    private String serverUrl;

    public boolean isDevicePairingEnabled() {
        return devicePairingEnabled;
    }

    public void setDevicePairingEnabled(boolean devicePairingEnabled) {
        this.devicePairingEnabled = devicePairingEnabled;
    }

    public boolean isDeveloperModeDisabled() {
        return developerModeDisabled;
    }

    public void setDeveloperModeDisabled(boolean developerModeDisabled) {
        this.developerModeDisabled = developerModeDisabled;
    }

    /** The lowest level the SDK logs; null keeps the logger's own. */
    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public ServerRegion getServerRegion() {
        return serverRegion;
    }

    public void setServerRegion(ServerRegion serverRegion) {
        this.serverRegion = serverRegion;
    }

    /** Base URL all of the SDK's server addresses are taken from; null keeps the region's own addresses. */
    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /** Server regions the SDK can talk to. */
    public enum ServerRegion {
        DEFAULT, EUCS
    }

    /** Log levels, lowest first. */
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR;

        public String getTag() {
            return name();
        }
    }
}
