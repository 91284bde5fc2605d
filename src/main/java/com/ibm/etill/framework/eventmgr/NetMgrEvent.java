package com.ibm.etill.framework.eventmgr;

import com.ibm.etill.framework.log.Trace;

/**
 * NetMgrEvent is the Network Manager asynchronous event.
 */
public class NetMgrEvent extends PSEvent {
  private final static String COPYRIGHT = 
" Licensed Materials - Property of Sample Vendor "+
"(c) Copyright Sample Vendor 1997, 2001.  All Rights Reserved.  "+
" US Government Users Restricted Rights - Use, duplication or "+
" disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

  private String status;
  private String componentName;

/**
 * Constructor
 * @param source the object generate the event
 * @param cName name of the component who generates the event
 * @param sts the status of the component
 */ 
  public NetMgrEvent(Object source, String cName, String sts) {
    // Passes event type NETMGR_EVENT. The two-argument super constructor also records dateStamp
    // and timeGenerated at this moment.
    super(source, EventConstants.NETMGR_EVENT);
    if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF", "NetMgrEvent.NetMgrEvent()");
    componentName = cName;
    // Status has no setter, so it stays as given here. The component name can be changed later.
    status = sts;
    if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF", "NetMgrEvent.NetMgrEvent()");
  }
/**
 * Set Component Name
 * @param cName name of the component who generates the event
 */ 
  public void setComponentName(String cName){
	componentName = cName;
  } 
/**
 * Get Component Name
 * @return name of the component who generates the event
 */ 
  public String getComponentName(){
	return componentName;
  } 
/**
 * get state of the component
 * @return status of the component
 */ 
  public String getStatus() {
    return status;
  }

  /**
   * Output order is EVENTTYPE, COMPONENTNAME, STATUS, TIMEGENERATED. Every field, including the
   * last, ends with SEPARATOR. A null name or status prints as "null".
   */
  public String toString() {
    if(Trace.isAnyoneTracing())Trace.traceFunctionEntry("MPF", "NetMgrEvent.toString");
    StringBuffer ps = new StringBuffer();
    ps.append("EVENTTYPE=" + eventType + EventConstants.SEPARATOR);
    ps.append("COMPONENTNAME=" + componentName + EventConstants.SEPARATOR);
    ps.append("STATUS=" + status + EventConstants.SEPARATOR);
    ps.append("TIMEGENERATED=" + timeGenerated + EventConstants.SEPARATOR);
    if(Trace.isAnyoneTracing())Trace.traceFunctionExit("MPF", "NetMgrEvent.toString");
    return(ps.toString());
  }
}
