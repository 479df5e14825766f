/*
 * Plain holder for a token server's ip and port; the port is boxed so an absent value stays null.
 */
package org.zenritec.sentinel.base.cluster.model;

/**
 * The token server assignment as ClusterClientAssignConfigParser reads it.
 */
public class ClusterGroup {

    private String ip;
    private Integer port;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
