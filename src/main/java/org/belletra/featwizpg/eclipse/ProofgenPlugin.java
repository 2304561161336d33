package org.belletra.featwizpg.eclipse;

import java.io.File;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.belletra.java.logging.SysOutAndErrLogHandler;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class ProofgenPlugin extends AbstractUIPlugin {

    //The shared instance.
    private static ProofgenPlugin plugin;
    //Resource bundle.
    private ResourceBundle resourceBundle;
	
	public ProofgenPlugin() {
		super();
		// getDefault() returns null until the plugin has been constructed.
		plugin = this;
        try {
            // A missing bundle leaves this null; getResourceString then returns the key unchanged.
            resourceBundle = ResourceBundle.getBundle("org.belletra.featwizpg.eclipse.ProofgenPluginResources");
        } catch (MissingResourceException x) {
            resourceBundle = null;
        }
	}
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		SysOutAndErrLogHandler.setAsRootLogHandler();
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static ProofgenPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not found.
	 */
	public static String getResourceString(String key) {
        ResourceBundle bundle = ProofgenPlugin.getDefault().getResourceBundle();
        try {
            return bundle!=null ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
           return key;
        }
    }

	/**
	 * Returns the plugin's resource bundle.
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
	
	public static ImageDescriptor getImageDescriptor(String fileName) {
		return ImageDescriptor.createFromFile(null, getIconFile(fileName));
	}
	
	/** returns plugin dir + fileName, with icons/ prepended if not already there */
	public static String getIconFile(String fileName) {
		// "a.png" becomes getDir()+"icons/a.png"; "icons/a.png" is left as is.
		if (!fileName.startsWith("icons/")) fileName = "icons/"+fileName;
		return getDir()+fileName;
	}
	
	static String dirCached = null;
	/**
	 * Tries the resolved bundle URL, then the bundle location, then that location with leading ../
	 * removed. Any success is canonical, ends in "/" and is cached. The "" returned when no
	 * instance exists is not cached.
	 */
	public static String getDir() {
		if (dirCached!=null) return dirCached;
		if (getDefault()==null) return "";
		
		try {
			// A null URL throws at getPath inside the try and falls through to the next attempt.
			URL url = Platform.find(getDefault().getBundle(), new Path("/"), null);
			if (url!=null)
				url = Platform.resolve(url);    
			String dir = url.getPath();
			// Paths of five characters or fewer are not tried.
			if (dir.length()>5) {
				File f = new File(dir);
				if (f.exists()) {
					dir = f.getCanonicalPath();
					if (!dir.endsWith("/")) dir = dir+"/";
					dirCached = dir;
					return dirCached;
				}
			}
		} catch (Exception e) {}
		
		String dir = getDefault().getBundle().getLocation();
		// as fallback try bundle location, stripping everything up to the last : or @
		dir = dir.replaceFirst("^.*[:@]", "");
		try {
			File f = new File(dir);
			if (f.exists()) {
				dir = f.getCanonicalPath();
				if (!dir.endsWith("/")) dir = dir+"/";
				dirCached = dir;
				return dirCached;
			}
		} catch (Exception e) {}
			
		// go ahead and try stripping any ../ from beginning
		while (dir.startsWith("../")) {
			dir = dir.substring(3);
		}
		
		// treat home and usr paths as absolute
		if (dir.startsWith("home/") || dir.startsWith("usr/")) 
			dir = "/"+dir;
		
		try {
			File f = new File(dir);
			if (f.exists()) {
				dir = f.getCanonicalPath();
				if (!dir.endsWith("/")) dir = dir+"/";
				dirCached = dir;
				return dirCached;
			}
		} catch (Exception e) {}
			
		// The failure is cached too, so later calls do not retry.
		dir = "";
		System.err.println("WARNING: cannot find PG plugin path; using CWD (empty string)");
		dirCached = dir;
		return dir;
	}
	
}
