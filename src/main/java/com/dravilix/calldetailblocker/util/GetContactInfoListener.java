/*
 * Callback interface that hands its implementer a list of CallInfoAttributes.
 */
package com.dravilix.calldetailblocker.util;

import java.util.List;

public interface GetContactInfoListener {

	public void onGetContactInfoListener(
			List<CallInfoAttributes> contactInfos);
}
