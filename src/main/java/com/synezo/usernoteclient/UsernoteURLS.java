/*
 * Lists the server's action paths as enum constants, each holding one relative path and building a
 * full URL on demand from the shared UsernoteClient's root URL. Some paths start with a slash and
 * some don't, and getCompleteURL joins both forms to the root the same way.
 */
package com.synezo.usernoteclient;

public enum UsernoteURLS {
	SIGNIN_URL("/api/signin.action"),
	DOGETPROJECTS_URL("doGetMProjects.action"),
	DOPUBLISHPROTOTYPE_URL("doPublishPrototype.action"),
	DONEWPROTOTYPEVERSION_URL("doNewPrototypeVersion.action"),
	LISTPROJECTS_URL("listProjects.action"),
	LISTPROTOTYPES_URL("listPrototypes.action"),
	DOGETLOGINTOKEN_URL("doGetLoginToken.action"),
	ACCOUNTSETTINGS_URL("accountSettings.action"), 	
	FETCH_PROJECTS_URL("doGetMProjects.action"),
	FETCH_COMMENTS_URL("doGetComments.action"),
	FETCH_SHARED_LIBRARIES_URL("doGetWidgetLibraries.action"),
	FETCH_SHARED_LIBRARIES_IDS_URL("doGetWidgetLibrariesIDS.action"),
	COMMIT_SHARED_LIBRARY_URL("doCommitWidgetLibrary.action"),
	DELETE_SHARED_LIBRARY_URL("doDeleteWidgetLibrary.action"),	
	FETCH_SHARED_LIBRARY_URL("doGetWidgetLibrary.action"),	
	FETCH_ACCOUNTS("/api/accounts.action"),
	SHARE("/api/share.action"),
	FETCH_CONTACTS("/api/contacts.action"),
	FETCH_EDITORS("/api/editors.action"),
	INVITE_URL("/api/invite.action"),
	FETCH_OWN_TWPROTOTYPES("/api/twOwnPrototypes.action"),
	FETCH_TWPROTOTYPES("/api/twPrototypes.action"),
	FETCH_TWPROTOTYPE("/api/twPrototype.action"),
	DELETE_PROTOTYPE_URL("/api/deletePrototype.action"),
	FETCH_BLOCKS_URL("/api/blocks.action"),
	BLOCK_URL("/api/block.action"),
	UNBLOCK_URL("/api/unblock.action"),
	COMMIT_URL("/api/doCommit.action"),
	UPDATE_URL("/api/updates.action"),
	CHECK_UPDATE_URL("/api/checkUpdates.action"),
	FETCH_REVISIONS_URL("/api/history.action"),
	RENAME_PROTOTYPE_URL("/api/renamePrototype.action"),
	CHANGE_OWNER_URL("/api/changeOwner.action"),
	FETCH_PUBLISHERS_URL("/api/publishers.action"),
	PUBLISHFORTEST_URL("doPublishForTest.action"),
	GETFONTS_URL("/api/doGetFonts.action"), 
	MODIFY_PROFILE_URL("doModifyUserProfile.action"),
	SIGN_UP("doSignUpClient.action"),
	NOTIFY_AVAILABLE_COPIES("/api/doNotifyAvailableCopies.action");


	/**
	 * Relative path set once by the constructor and read by getCompleteURL on every call.
	 */
	String action;
	
	private UsernoteURLS(String action){
		this.action = action;
	}
	
	public String getAction(){
		return this.action;
	}
	
	public String getCompleteURL(){
		// Strips one trailing slash from the root and one leading slash from the action, then
		// joins them with a single slash. For example, a root ending in usernote/ with
		// /api/signin.action yields a URL ending in usernote/api/signin.action, and with
		// doGetMProjects.action yields one ending in usernote/doGetMProjects.action.
		return UsernoteClient.getInstance().getUsernoteRootURL().replaceFirst("/$", "") + "/" + this.action.replaceFirst("^/", "");
	}
}
