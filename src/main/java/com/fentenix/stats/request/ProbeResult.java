package com.fentenix.stats.request;

/**
 * What a ProbeRunner request gives back: for an upload its type and file name, for a host probe
 * the reachable addresses, for an HTTP DNS query the addresses found; the last two under the upload
 * URL they were asked for.
 */
public class ProbeResult {

  private String type;
  private String fileName;
  private String ipRequestId;
  private String checkIpResult;
  private String tencentIpResult;

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /** The upload URL the probe was asked for. */
  public String getUrl() {
    return ipRequestId;
  }

  public void setIpRequestId(String ipRequestId) {
    this.ipRequestId = ipRequestId;
  }

  /** The reachable addresses, comma-separated. */
  public String getIpList() {
    return checkIpResult;
  }

  public void setCheckIpResult(String checkIpResult) {
    this.checkIpResult = checkIpResult;
  }

  /** The addresses HTTP DNS gave, comma-separated. */
  public String getDnsResult() {
    return tencentIpResult;
  }

  public void setTencentIpResult(String tencentIpResult) {
    this.tencentIpResult = tencentIpResult;
  }
}
