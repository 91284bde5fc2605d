package com.ibm.etill.framework.eventmgr;

/**
 * Implementers must supply all three callbacks, one per event kind.
 */
public interface EventMonitor {
/**
 * Receives state, cassette and network manager events.
 */
  public void stateEvent(StateEvent ev);
  public void cassetteEvent(CassetteEvent ev);
  public void netMgrEvent(NetMgrEvent ev);

}
