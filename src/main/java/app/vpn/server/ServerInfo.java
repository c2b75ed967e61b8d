package app.vpn.server;

/**
 * Holds the server a list entry refers to; config must be set before sorting with the region
 * comparator.
 */
public class ServerInfo {
    public ServerConfig config;
}
