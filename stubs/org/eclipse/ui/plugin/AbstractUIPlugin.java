/*
 * Stand-in for the Eclipse workbench's AbstractUIPlugin (the workbench cannot start outside
 * Eclipse's OSGi runtime): a bundle activator whose bundle is located at the plug-in's folder,
 * the one holding plugin.xml and icons/.
 */
package org.eclipse.ui.plugin;

import java.io.File;
import java.lang.reflect.Proxy;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public abstract class AbstractUIPlugin implements BundleActivator {

	private final Bundle bundle;

	public AbstractUIPlugin() {
		String location = pluginFolder().getPath();
		bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
			(proxy, method, args) -> method.getName().equals("getLocation") ? location : null);
	}

	/** the folder above target/classes, where the plug-in was built; else the working folder */
	File pluginFolder() {
		try {
			File classes = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
			File root = classes.getParentFile().getParentFile();
			if (new File(root, "plugin.xml").exists()) return root;
		} catch (Exception e) {
		}
		return new File(System.getProperty("user.dir"));
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void start(BundleContext context) throws Exception {
	}

	public void stop(BundleContext context) throws Exception {
	}
}
