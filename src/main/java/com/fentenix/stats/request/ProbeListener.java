package com.fentenix.stats.request;

/**
 * Hears how one ProbeRunner request ends. It is called on the request's own thread.
 */
public abstract class ProbeListener {

  public abstract void onSuccess(ProbeResult result);

  /** The result is null: a failure carries nothing. */
  public abstract void onFailure(ProbeResult result);
}
