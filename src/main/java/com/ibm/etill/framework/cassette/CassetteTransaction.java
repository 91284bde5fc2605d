package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.archive.Archivable;

/**
 * A transaction kept in the archive that can clear its own details.
 */
public interface CassetteTransaction
				extends Archivable {

	// Gives the Transaction the chance to clear its details.
	//
	public void resetTransaction();

}
