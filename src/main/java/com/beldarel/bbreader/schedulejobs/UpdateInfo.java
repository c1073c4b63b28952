/*
 * Plain holder for one parsed update entry; forceUpgrade defaults to false.
 */
package com.beldarel.bbreader.schedulejobs;

class UpdateInfo
{
	public String verName;
	public String verCodeName;
	public String downloadUrl;
	public String description;
	public boolean forceUpgrade;
}
