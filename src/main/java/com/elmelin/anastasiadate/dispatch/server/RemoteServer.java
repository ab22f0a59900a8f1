package com.elmelin.anastasiadate.dispatch.server;

/**
 * One server environment: the base URLs of the API, of the member content (photos) and of the
 * proxy the React side talks to. None has a trailing slash.
 */
public class RemoteServer {
    private final String _key;
    private final String _apiHost;
    private final String _clientHost;
    private final String _smartProxyHost;

    /**
     * Hosts are used as given, and request paths are appended to them with a leading '/'.
     */
    public RemoteServer(String key, String apiHost, String clientHost, String smartProxyHost) {
        _key = key;
        _apiHost = apiHost;
        _clientHost = clientHost;
        _smartProxyHost = smartProxyHost;
    }

    /**
     * The name under which the choice of this environment is saved.
     */
    public String key() {
        return _key;
    }

    public String apiHost() {
        return _apiHost;
    }

    public String clientHost() {
        return _clientHost;
    }

    public String smartProxyHost() {
        return _smartProxyHost;
    }
}
