package LorviTro;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.AdImpression;
import unnamed.AdLoader;
import unnamed.VservManager;

/**
* MobileAdsDelivery API
* Inject the method calls to your midlet
*/

public class LorviTro
{
	// Midlet instance to run the advertisement client link
	private MIDlet midlet;
	
	// Publisher ID
	private int publisherId;

	// Advertising zone ID
	private int adSpaceId;

	// The display time (seconds) of all the advertisements
	// 0 means unlimited
	private long refreshSeconds;

	// All the advertisements will be downloaded from the server
	private Vector ads = new Vector();

	// The current advertisement index in 'ads'
	private int currentIndex = 0;

	// True once ad loading has started
	private boolean loadStarted;

	// the system time in milisec when loading started
	private long lastLoadTime;

	// The shown advertisement (referenced by currentIndex)
	private Ad currentAd;
	
	// Default invoking advertisement
	private Ad noAdAd = new Ad(-1, "", "Free software",0);
	
	// Invoking advertisement when waiting for the server response
	private Ad loadingAd = new Ad(0, "", "Please wait.. Loading..",0);

	
	// The call url header for clicking on the advertisement
	public String clickUrlBase = "";

	// True from an advertisement click until its impressions are cleared (to avoid double clicking)
	private boolean adClicked = false;

	// The record store
	private RecordStore recordStore;

	// List of all impressions
	private Vector impressions = new Vector();

	// The output error message returned by getError()
	private String errorMessage = "";

	// The last time the advertisement homescreen came in the user's sights
	private long adShownTime;

	// The cached user agent
	private String userAgent;
	
	// Vservmanager
	
    static Hashtable configHashTable;
    /**
     * Shared across all injector instances; set only when a click request succeeds, and handed to
     * the end-of-session manager.
     */
    static MIDlet vservMidlet;
    /**
     * Once true it stays true, so the end ad is started at most once per run and later successful
     * clicks return false.
     */
    static boolean isEndInstanceRunning;

	/**
	* LorviTro() constructor
	*
	* @param midlet The main application midlet
	* @param adSpaceId The ad-zone to display the ad-related resources
	* @param publisherId The publisher's identification
	* @param refreshSeconds The ad rotation interval in seconds (0 means no rotation)
	*/
	public LorviTro(MIDlet midlet, int adSpaceId, int publisherId, int refreshSeconds)
	{
		// Set the class members
		this.midlet = midlet;
		// The two IDs also name the record store, so each zone and publisher pair keeps its own
		// stored ad and impressions.
		this.adSpaceId = adSpaceId;
		// With zone 11 and publisher 1 the store is named MAD_11_1.
		this.publisherId = publisherId;
		// Zero disables time-based rotation in getAd(); nextAd() still rotates on user action.
		this.refreshSeconds = refreshSeconds;
		
		// If can get a recordStore, load the old impressions and old advertisement
		try { recordStore = RecordStore.openRecordStore("MAD_" + adSpaceId + "_" + publisherId, true); }
		catch(Exception ex) { ; }

		// Load the impressions
		loadImpressions();
	}

	/**
	* Get the current advertisement resources
	* The impression events are based on this function
	*
	* @return ad The actual invoking advertisement resources (can contain the 'loadingAd' or 'noAdAd')
	*/
	public Ad getAd()
	{
		// Start loading the ads if not yet
		if(!loadStarted) startLoad();

		// If no ads exists, or not loaded
		if(ads.size() == 0)
		{
			// If still loads the ads
			if(getError().equals("") && (System.currentTimeMillis() - lastLoadTime) < 30000)
			{
				// Shown while the loader has had under 30 seconds and no error; after that the
				// no-ad fallback takes over and sets an error.
				currentAd = loadingAd;
			}
			// If error occured or not loads under the 30 sec
			else
			{
				// Set the default error message
				setError("No ads found");

				// Go to the noAd advertisement
				currentAd = noAdAd;
			}
		}
		// If has ads
		else
		{
			// If displays the first ad
			if(adShownTime == 0)
			{
				// Set the first ad-shown-event
				adShownTime = System.currentTimeMillis();

				// Display the first ad
				currentAd = (Ad)ads.elementAt(currentIndex);

				// Record an impression for the shown ad
				recordImpression(currentAd.id);
			}
			// If next ads
			else
			{
				// Display the next ads by seconds (if the 'refresh' paramter contains valid value)
				if(refreshSeconds != 0 && adShownTime + refreshSeconds*1000 < System.currentTimeMillis())
				{
					// Release the previous type 2 ad's resources
					if(currentAd.getType() == 2) currentAd.release();

					// Next ad index
					currentIndex = (++currentIndex % ads.size());

					// Set the ad-shown-event
					adShownTime = System.currentTimeMillis();

					// Display the next ad
					currentAd = (Ad)ads.elementAt(currentIndex);

					// Record an impression for the shown ad
					recordImpression(currentAd.id);
				}
			}
			
			// A type 2 advertisement needs this injector instance
			if(currentAd.getType() == 2) currentAd.injector = this;
		}

		// Return the actual ad for displaying
		return currentAd;
	}

	/**
	* Load the next advertisement. Places this functionality under user actions like clicking on an item.
	*/
	public void nextAd()
	{
		// If not has ads
		if(ads.size() == 0) return;

		// Release the previous type 2 ad's resources
		if(currentAd.getType() == 2) currentAd.release();

		// Next ad index
		currentIndex = (++currentIndex % ads.size());

		// Display the next ad
		currentAd = (Ad)ads.elementAt(currentIndex);

		// A type 2 advertisement needs this injector instance
		if(currentAd.getType() == 2) currentAd.injector = this;

		// Record an impression for the shown ad
		recordImpression(currentAd.id);
	}

	/**
	* Processing a click event to the current advertisement
	*
	* @param ad The clicked advertisement resource
	* @return boolean True if the client reached the corresponding URL
	*/
	public boolean onAdClick(Ad ad)
	{
		// The invoked link for the advertisement (or something default)
		String clickUrl;

		// The loading advertisement is not clickable
		if(ad.id == 0) return false;

		// The 'free software' generic click event
		if(ad.id < 0)

			// Default install link
			clickUrl = "http://wap.getjar.com";

		// An advertisement click event
		else
		{
			// A click action happened (to avoid multiple clicks)
			adClicked = true;

			// Default call for an advertisement resource
			clickUrl = clickUrlBase + "&version=" + "1.2" + "&clickID=" + ad.id;

			// The serialized impression events for the 'ads_hit'
			String impressions = serializeImpressions();

			// If has serialized events
			if(!impressions.equals("")) clickUrl += "&imps=" + impressions;
		}
		// Impressions are cleared whenever platformRequest returns without throwing, even when it
		// returns false.
		try
		{
			// Create a platform request for the invoked link
			if(midlet.platformRequest(clickUrl))
			{
				// The end ad uses the static midlet, so this must be assigned before the manager
				// is built below.
				vservMidlet = midlet;

				// The end ad is shown only once; the sent impressions are cleared all the same
				if(isEndInstanceRunning) { clearImpressions(); return false; }

				// Set before configuring, so a second successful click returns false without
				// building another manager.
				isEndInstanceRunning = true;

				//To configure the values
				configHashTable = new Hashtable();

				// These entries are the end-ad configuration read by the manager; the keys must
				// match the names it looks up.
				configHashTable.put("staticAdOnlyOnFailure", "false");
				configHashTable.put("zoneId", "YOUR_ZONE_ID");
				configHashTable.put("viewMandatory", "true");
				configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
				// Screen sizes are given as width x height and separated by '|'.
				configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
				configHashTable.put("staticAdPosition", "0");
				configHashTable.put("staticAdTemplate", "staticAd_end.txt");
				configHashTable.put("showAds", "true");

				// Built only after the first successful platform request in this run.
				VservManager vservManager =  new VservManager(vservMidlet, configHashTable);
				// If the manager throws, the catch below returns false and keeps the impressions,
				// while isEndInstanceRunning stays true.
				vservManager.showAtEnd();
			}

			// Clear the impressions
			clearImpressions();

			// True only for a real ad id; id 0 returns false earlier
			return ad.id > 0;
		}
		catch(Exception ex)
		{
			// Error on the call, no advertisement click
			adClicked = false;
		}

		// The request threw, so no advertisement was clicked
		return adClicked;
	}

	/**
	* Get the occured error
	*
	* @return String The error in the Ad-loading process
	*/
	public String getError() { return errorMessage; }

	/**
	* Load the advertisement resources
	*
	*/
	private void startLoad()
	{
		// Set the loading time for detecting the error event
		lastLoadTime = System.currentTimeMillis();

		// Set the loading action for async loading
		loadStarted = true;

		// Load ads, async
		AdLoader adLoader = new AdLoader(adSpaceId, publisherId, getUserAgent(), readStoredAd(), this, midlet);
		// Loading runs on its own thread, so getAd() keeps showing the loading ad until addAd()
		// fills the list or 30 seconds pass.
		adLoader.start();
	}

	/**
	* Get the user agent
	*
	* @return String The userAgent property to get the right ad-hit event
	*/
	public final String getUserAgent()
	{
		// If contains the userAgent
		if(userAgent != null) return userAgent;

		// First try to get as an midlet property
		userAgent = midlet.getAppProperty("DOWNLOADED_WITH_USER_AGENT");
		// A launcher-supplied app property takes priority over device properties.
		if(userAgent != null) return userAgent;

		// Second try to get as device property
		userAgent = System.getProperty("microedition.platform");
		// Each fallback result is cached in userAgent, so later calls skip these lookups.
		if(userAgent != null) return userAgent;

		// Third try to get as device modell
		userAgent = System.getProperty("device.model");
		// "Unknown" is not cached, so the lookups repeat on every call when all of them are null.
		if(userAgent != null) return userAgent;

		// If not contains
		return "Unknown";
	}

	/**
	* Get the stored ad resources from the Flash memory
	*
	* @return The advertisement resources if contains
	*/
	private String readStoredAd()
	{
		// Initial with empty
		String rString = "";

		// Record 1 holds the stored ad. When it is missing or the store failed to open, the
		// exception gives back an empty string.
		try
		{
			// Get ID 1 record
			byte [] data = recordStore.getRecord(1);

			// Point the data to the string
			rString = new String(data, 0, data.length);
		}
		catch(Exception ex) { ; }

		// An empty result also tells storeAd() to add a new record rather than replace one.
		return rString;
	}

	/**
	* An impression based on the ad-shown-events
	* If contains the 'ad.id' value, then increase the 'impression number' to this value
	*
	* @param adId The advertisement identifier
	*/
	private void recordImpression(int adId)
	{
		// Add as a new imp
		boolean addImp = true;

		// For each impressions
		for(int i = 0; i < impressions.size(); i++)

			// If contains this adId
			if(((AdImpression)impressions.elementAt(i)).adId == adId)
			{
				// Increase number of imp
				((AdImpression)impressions.elementAt(i)).count++;

				// Skip
				addImp = false;

				// Ad ids are unique in the list, so only the first match is counted.
				break;
			}

		// If not contains
		if(addImp)

			// Add new imp
			impressions.addElement(new AdImpression(adId, 1));

		// Save the impressions
		saveImpressions();
	}

	/**
	* Remove an impression in case of an error
	*
	* @param adId The advertisement identifier
	*/
	private void removeImpression(int adId)
	{
		// For each impressions
		for(int i = 0; i < impressions.size(); i++)

			// If contains this adId
			if(((AdImpression)impressions.elementAt(i)).adId == adId)
			{
				// Decrease number of imp
				((AdImpression)impressions.elementAt(i)).count--;

				// The count can drop to zero or below; serializeImpressions() leaves out entries
				// whose count is not positive.
				break;
			}
	}

	/**
	* Save the 'ads_hit' impressions to the Flash memory
	*
	*/
	private void saveImpressions()
	{
		// Skip after user clicked on an ad before the server not processing it
		if(adClicked) return;

		// Get the serialized impressions
		String impressions = serializeImpressions();

		// Record 2 holds impressions. When it does not exist yet, setRecord throws and the catch
		// adds it.
		try
		{
			// Replace the old record
			recordStore.setRecord(2, impressions.getBytes(), 0, impressions.length());
		}
		catch(Exception ex)
		{
			// addRecord takes the next free id, so this lands in record 2 only when record 1
			// already exists.
			try
			{
				// Put the impressions
				recordStore.addRecord(impressions.getBytes(), 0, impressions.length());
			}
			catch(Exception e) { ; }
		}
	}

	/**
	* Serialize the 'impressions' array
	*
	* @return String The serialized 'id-count' events
	*/
	public final String serializeImpressions()
	{
		// Initial empty
		String rString = "";

		// For each impression event
		for(int i = 0; i < impressions.size(); i++)
		{
			// Get one impression
			AdImpression imp = (AdImpression)impressions.elementAt(i);

			// If has any shown events
			if(imp.count > 0)

				// Add this impression to the final string
				rString += (rString.equals("") ? "" : ",") + imp.adId + "-" + imp.count;
		}

		// Format is "id-count" pairs joined by commas, for example "5-3,7-1" for ad 5 shown three
		// times and ad 7 once.
		return rString;
	}

	/**
	* Load the 'ads_hit' impressions from the Flash memory
	*
	*/
	private void loadImpressions()
	{
		// An empty or missing record 2 leaves the list empty.
		byte [] data;

		// Any store failure, such as a store that never opened, is treated as having no saved
		// impressions.
		try
		{
			// Get ID 2 record
			data = recordStore.getRecord(2);

			// If not contains
			if(data.length == 0) return;
		}
		catch(Exception ex) { return; }

		// Point the data to the string
		String impressions = new String(data, 0, data.length);

		// Split the impressions
		String [] imps = AdLoader.split(impressions, ",", 0);

		// For each impressions
		for(int i = 0; i < imps.length; i++)
		{
			// Split the one ad impression
			String [] imp = AdLoader.split(imps[i], "-", 2);

			// Place into impressions array
			this.impressions.addElement(new AdImpression(AdLoader.parseInt(imp[0]), AdLoader.parseInt(imp[1])));
		}
	}

	/**
	* Clear the 'ads_hit' impressions and data from the Flash memory
	* (after the 'ads_hit' invoking link was clicked)
	*/
	public final void clearImpressions()
	{
		// Writes an empty record rather than deleting it, so record 2 keeps its id for later
		// setRecord calls.
		try
		{
			// Get the empty impression event list
			String impressions = "";

			// Delete the serialized ads_hit impressions
			recordStore.setRecord(2, impressions.getBytes(), 0, impressions.length());
		}
		catch(Exception ex) { ; }

		// Erase the impressions array
		this.impressions.removeAllElements();

		// The click's impressions are gone, so the later ones are saved again
		adClicked = false;
	}

	/**
	* Add a new advertisement resource to the class
	*
	* @param ad The advertisement resource to add
	*/
	public final void addAd(Ad ad) { ads.addElement(ad); }

	/**
	* Put the advertisement resources to Flash
	*
	* @param serializedAd The serialized advertisement
	*/
	public final void storeAd(String serializedAd)
	{
		// The whole serialized string
		String adString = readStoredAd();

		// Only the stored ad in record 1 is written here; the impressions in record 2 are never
		// touched.
		try
		{
			// Convert the serialized string to bytes
			byte [] data = serializedAd.getBytes();

			// Place into the recordstore as stored ad
			if(adString.equals(""))

				// Add into the recordstore with index 1
				recordStore.addRecord(data, 0, data.length);

			else

				// Replace the old record
				recordStore.setRecord(1, data, 0, data.length);
		}
		catch(Exception ex) { ; }
	}

	/**
	* Set the error message unless one is already set
	*
	* @param eMsg The error message returned by Loader
	*/
	public final void setError(String eMsg) { if(errorMessage.equals("")) errorMessage = eMsg; }

	/**
	* Remove the current ad's impression and fall back to the no-ad advertisement
	*
	* @param canvas The canvas to repaint
	*/
	public final void failAndRepaint(Canvas canvas)
	{
		// The current ad's impression is taken back because it failed to display.
		removeImpression(currentAd.id);

		// The no-ad ad has id -1, so a click on it opens the default install link.
		currentAd = noAdAd;

		// The next paint shows the fallback without waiting for rotation.
		canvas.repaint();
	}
}
