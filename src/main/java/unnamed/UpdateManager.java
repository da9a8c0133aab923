package unnamed;

/**
 * @brief Business Logic: UpdateManager class.
 * This module is responsible of showing update dialog, processing updates and management of UpdateService
 *
 */
public class UpdateManager implements ItemEventListener, ServiceLifecycle, ServiceAvailabilityListener
{

	public static UpdateResponseHandler service;			//!< Update service response handler
	public static UpdateManager instance;							//!< this pointer for UpdateManager
	
	/**
	 * @brief Updating the application handle update request
	 * @param severity of the update
	 * @param message to display to the user
	 * @param location location of the update on the server
	 * @param version version of application needed to update to
	 */
	public void handleUpdateResponse(int severity, 	String message, String location, String version)
	{
		// Set only where no dialog is shown; when true, control passes to registration at the end
		// of this method.
		boolean proceedToRegistration = false;
		
		WindowManager.closeWaitPanel();
		
		AppContext.getLogger().log(TAG + "applicationUpdateResponse()");
		
		//severity=2 - critical update => show dialog
		//severity=1 - regular update  => show dialog unless the stored version
		//                                compares <= 0 to the received one
		//severity=0 - client is up to date
		if (severity == 2) 
		{
			AppContext.getLogger().log(TAG + "applicationUpdateResponse() critical update");
			WindowManager.closeWaitPanel();
			// The critical flag is set before the dialog, and proceedToRegistration stays false, so registration
			// never starts from this branch.
			ServerConnection.setCriticalUpdate(true);
			AppContext.getLogger().log(TAG + "applicationUpdateResponse() showing update dialog");
			showUpdateDialog(message, location, Boolean.FALSE);
		} 
		else if (severity == 1)  //Regular update
		{
			AppContext.getLogger().log(TAG + "applicationUpdateResponse() regular update");
			String knownVersion = AppPrefs.getPendingVersion();
			// An empty stored version always falls through to the dialog, so the first regular
			// update after a purge is always shown.
			if (knownVersion.length()!=0 && Utils.compareVersions(knownVersion, version)<=0)
			{
				proceedToRegistration = true; 
			}
			else
			{ // need to inform user
				// The received version and url are stored before the dialog is shown, so the next
				// regular response carrying the same version skips the dialog.
				AppPrefs.setPendingVersion(version);
				AppPrefs.setPendingUrl(location);
				AppContext.getLogger().log(TAG + "applicationUpdateResponse() asking user for update");
				showUpdateDialog(message, location, Boolean.TRUE);
			}
		} 
		else //No Update
		{
			AppContext.getLogger().log("Received application is up to date - logging in");
			// no available updates -> purge pending version
			AppPrefs.setPendingVersion("");
			proceedToRegistration = true;
		}
		
		
		
		if (proceedToRegistration)
		{
			AppContext.getLogger().log(TAG + "applicationUpdateResponse() giving the management to Registration service: RegistrationService.register()");
			RegistrationService.register();
			WindowManager.closeWaitPanel();
		}
	}

	/**
	 * Registers the handler under service id 6, the same id checkAvailableServices looks for
	 * before sending a request.
	 */
	public void start()
	{
		//Register for Update Service
		service = new UpdateResponseHandler(ServerConnection.getInstance(), this);
		ServerConnection.registerService(6, service);
	}
	
	/**
	 * Clears the static handler; checkAvailableServices after this would dereference null if id 6
	 * is still advertised.
	 */
	public void stop()
	{
		ServerConnection.unregisterService(service);
		service = null;
	}
	
	public void reset()
	{	
	}
	
	/**
	 * An implementaion of an update dialog listener
	 */
	public void onItemEvent(int eType,	Component panel, Component item)
	{
		// Only handles close events from the dialog created by showUpdateDialog, which uses item
		// id 100099.
		if (eType == 2 && 
			item.getId() == 100099)
		{
			// userData holds the location and the askUser flag, in the order set by
			// showUpdateDialog.
			Object[] userData = (Object[]) ((OptionPane)item).userData;
			
			// State 3 opens the update location; any other state either continues to registration
			// (regular update) or only refreshes the window (critical update).
			if (((TitledWindow) item).state == 3)
			{
				WindowManager.closeWaitPanel();
				AppContext.openUrl((String) userData[0], true);
			}
			else
			{
				if ( ((Boolean) userData[1]).booleanValue()) 
					RegistrationService.register();
				else
					WindowManager.closeWaitPanel();
				
			}
			// Clears the active dialog reference after every handled close, whichever branch ran.
			ActiveDialog.current = null;
		}
	}
	
	/**
	 * @brief shows update dialog
	 * @param message string represents update-message
	 * @param location the update location to show
	 * @param askUser - set to true if user should be asked for updating
	 */
	public void showUpdateDialog(String message, String location, Boolean askUser)
	{
		OptionPane dialog = WindowManager.createOptionPane("_info", message + "\n\n" + location + "\n", new String[0], new int[0], this, false, 3, 0, -10, 0, 100099);
		
		// Element order is relied on by onItemEvent: index 0 is the location string, index 1 the
		// askUser Boolean.
		dialog.userData = new Object[] { location, askUser }; 
		ActiveDialog.current = dialog;
	}
	
	public void onRetryCancelled(int attempt) 	  	{ }
	public void onRetryScheduled(int attempt) 	  	{ }
	
	
	
	/**
	 * @brief ServiceAvailability interface implementation - available services is arrived from transport
	 */
	public void checkAvailableServices(int[] ids)
	{
		AppContext.getLogger().log(TAG +"availableServicesList()");
				
		boolean isUpdateServiceAvailable = false;
		// Linear scan for service id 6; an empty array counts as unavailable and goes straight to
		// registration.
		for (int i = 0; i < ids.length; i++)
		{
			if (ids[i] == 6)
			{
				isUpdateServiceAvailable = true;
				break;
			}
		}
		
		AppContext.getLogger().log(TAG +"availableServicesList() isUpdateServiceAvailable="+ isUpdateServiceAvailable);
		
		if (isUpdateServiceAvailable) 
		{
			AppContext.getLogger().log(TAG +"availableServicesList() requesting the updates from the server");
			WindowManager.showWaitPanel(AppConfig.sendingKey, null);
			// Reads the static handler set in start(); start() must run before this path, or the
			// send fails on null.
			UpdateResponseHandler handler = service;
			String locale = UserSession.getLocale();
			// request fields 1-3 (field 3 optional), wrapped as field 1 of the outer message
			ProtoWriter request = ProtoWriter.create();
			request.writeString(1, AppConfig.thousandSuffix);
			request.writeString(2, AppContext.getAppVersion());
			// A null locale leaves field 3 out entirely rather than writing an empty string.
			if (locale != null)
				request.writeString(3, locale);
			ProtoWriter envelope = ProtoWriter.create();
			envelope.writeByteArrayField(1, request.toByteArray());
			handler.transport.send(handler, envelope.toByteArray());
		} 
		else
		{
			AppContext.getLogger().log(TAG +"availableServicesList() giving the management to registration service");
			RegistrationService.register();
		}
	}
	
	private static final String TAG = ">>>UpdateManager.";

	
}
