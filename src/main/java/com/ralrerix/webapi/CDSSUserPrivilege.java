/*
 * Keeps a copied privilege bit mask and answers whether the bit for a given privilege ID is set.
 * ID n maps to byte (n-1)/8, and bits are counted from the most significant bit of that byte.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;

class CDSSUserPrivilege implements IDSSXMLUserPrivilege {
	@Override
	public boolean CheckPrivilege(int privilegeID) throws MSTRWebAPIException {
		boolean hasPrivilege = false;

		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.logp(Level.FINE, CDSSUserPrivilege.CLASSNAME,
			        "CheckPrivilege", "ENTRY", String.valueOf(privilegeID));

		try {
			// Only IDs 1 to 311 are accepted.
			if (0 >= privilegeID || privilegeID >= 312) {
				MSTRWebAPIException mstre = new MSTRWebAPIException(
				        "Invalid argument passed to CheckPrivilege function.",
				        -2147024809);
				Log.logger.logp(Level.SEVERE, CDSSUserPrivilege.CLASSNAME,
				        "CheckPrivilege","EXCEPTION", mstre);
				throw mstre;
			} else {
				// E.g. ID 10 gives byte 1 and mask 1 << 6 = 0x40; ID 8 gives 0x80, which as a byte
				// is -128, and the check still holds because both sides widen the same way.
				int nByteNum = (privilegeID - 1) / 8;
				byte bt = (byte) (1 << (7 - (privilegeID - 1) % 8));
				// With no mask set, every privilege check returns false.
				hasPrivilege = privilegeMaskArray != null
				        && ((privilegeMaskArray[nByteNum] & bt) == bt);
			}
		} catch (ArrayIndexOutOfBoundsException aiobe) {
			MSTRWebAPIException mstre = new MSTRWebAPIException(
			        "Invalid argument passed to CheckPrivilege function.",
			        -2147024809);
			Log.logger.logp(Level.SEVERE, CDSSUserPrivilege.CLASSNAME,
			        "CheckPrivilege", "EXCEPTION", mstre);
			Log.logger.throwing(CDSSUserPrivilege.CLASSNAME, "CheckPrivilege",
			        mstre);
			throw mstre;
		} catch (MSTRWebAPIException mstre) {
			Log.logger.throwing(CDSSUserPrivilege.CLASSNAME, "CheckPrivilege",
			        mstre);
			throw mstre;
		} catch (RuntimeException re) {
			Log.logger.throwing(CDSSUserPrivilege.CLASSNAME, "CheckPrivilege",
			        re);
			throw re;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINER, CDSSUserPrivilege.CLASSNAME,
				        "CheckPrivilege", "RETURN",
				        String.valueOf(hasPrivilege));
		}

		return hasPrivilege;
	}

	/**
	 * Copies the first arrayByteLength bytes; a zero or negative length clears the mask instead.
	 */
	void SetPrivilegeMask(byte[] arrayByte, int arrayByteLength) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CDSSUserPrivilege.CLASSNAME,
			        "SetPrivilegeMask", "ENTRY", new Object[] { arrayByte,
			                String.valueOf(arrayByteLength) });

		privilegeMaskArray = null;
		if (arrayByteLength > 0) {
			privilegeMaskArray = new byte[arrayByteLength];
			System.arraycopy(arrayByte, 0, privilegeMaskArray, 0, arrayByteLength);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CDSSUserPrivilege.CLASSNAME,
			        "SetPrivilegeMask", "RETURN");
	}

	private byte[] privilegeMaskArray = null;

	private static final String CLASSNAME = "com.ralrerix.webapi.CDSSUserPrivilege";
}
