package com.ibm.etill.framework.xdm;

/****************************************************************************/
public interface PSServerPayServerConstants
{
	// Constants used by SQL when creating the PayServer table
	static final String PayServerTable                     = "ETillConfig";
	static final String COL_TILLNAME					= "TILLNAME";
	static final String COL_ETILLHOSTNAME				= "ETILLHOSTNAME";
	static final String COL_GROWTH3						= "GROWTH3";

	// Constants used by MPF when creating new XDM objects
	static final int APPROXIMATE_XDM_OBJECT_SIZE    = 300;
}
/**************************************************** End of File ***********/
