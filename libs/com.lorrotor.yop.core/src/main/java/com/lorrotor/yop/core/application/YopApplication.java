package com.lorrotor.yop.core.application;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.update.standalone.DisableCommand;
import org.eclipse.update.standalone.EnableCommand;
import org.eclipse.update.standalone.InstallCommand;
import org.eclipse.update.standalone.ScriptedCommand;
import org.eclipse.update.standalone.UninstallCommand;

import com.lorrotor.lib.Crypt;
import com.lorrotor.yop.core.LorrotorOutpostCore;

/**
 * The dist application (<code>com.lorrotor.yop.core.yopApplication</code>) that the install
 * manager starts in the target installation. Its requests:
 * <ul>
 * <li><code>-ping</code>: prints <code>42|&lt;version of this bundle&gt;</code>;</li>
 * <li><code>-forwardBatch &lt;encrypted arguments&gt;</code>: <code>-from &lt;site&gt;
 * -batchFeatures &lt;ids, comma-separated&gt;</code>, installed with the {@link BatchInstaller};</li>
 * <li><code>-forward &lt;encrypted arguments&gt;</code>: <code>-command
 * install|uninstall|enable|disable -from &lt;site&gt; -ws &lt;ws&gt; -featureId &lt;id&gt; -version
 * &lt;version&gt;</code>, run by the Update Manager's standalone commands.</li>
 * </ul>
 * Both forwarded requests may carry <code>-lorrotorUser -lorrotorPwd</code> (the server's
 * credentials) and <code>-proxyHost -proxyPort -proxyUser -proxyPwd</code>, which the Update
 * Manager's connections use. Like the Update Manager's standalone application, a request prints
 * "Command completed successfully." or, with its problem in the log, "Command failed. Please check
 * log file &lt;log&gt; for details."
 */
public class YopApplication implements IApplication {

	/** The first part of the ping's answer. */
	private static final String PING_ANSWER = "42|"; //$NON-NLS-1$

	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		String request = args.length > 0 ? args[0] : ""; //$NON-NLS-1$
		if ("-ping".equals(request)) { //$NON-NLS-1$
			System.out.println(PING_ANSWER + LorrotorOutpostCore.getVersion());
			return EXIT_OK;
		}
		try {
			if (args.length != 2 || !("-forward".equals(request) || "-forwardBatch".equals(request))) { //$NON-NLS-1$ //$NON-NLS-2$
				throw new CoreException(error("Unknown request " + String.join(" ", args), null)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			Map<String, String> options = options(Crypt.decrypt(args[1]));
			useConnectionSettings(options);
			if ("-forwardBatch".equals(request)) { //$NON-NLS-1$
				new BatchInstaller().runBatchInstall(options.get("-batchFeatures").split(","), new URL(options.get("-from")), new NullProgressMonitor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else if (!command(options).run()) {
				throw new CoreException(error("The command " + options.get("-command") + " " + options.get("-featureId") + " failed", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			System.out.println("Command completed successfully."); //$NON-NLS-1$
		} catch (Exception e) {
			Platform.getLog(YopApplication.class).log(e instanceof CoreException ? ((CoreException) e).getStatus() : error(String.valueOf(e.getMessage()), e));
			System.out.println("Command failed. Please check log file " + Platform.getLogFileLocation().toOSString() + " for details."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return EXIT_OK;
	}

	public void stop() {
	}

	/**
	 * The Update Manager's standalone command for <code>-command</code>, into the installation's
	 * own configuration.
	 */
	private static ScriptedCommand command(Map<String, String> options) throws Exception {
		String command = options.get("-command"); //$NON-NLS-1$
		String id = options.get("-featureId"); //$NON-NLS-1$
		String version = options.get("-version"); //$NON-NLS-1$
		if ("install".equals(command)) { //$NON-NLS-1$
			return new InstallCommand(id, version, options.get("-from"), null, "false"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if ("uninstall".equals(command)) { //$NON-NLS-1$
			return new UninstallCommand(id, version, null, "false"); //$NON-NLS-1$
		} else if ("enable".equals(command)) { //$NON-NLS-1$
			return new EnableCommand(id, version, null, "false"); //$NON-NLS-1$
		} else if ("disable".equals(command)) { //$NON-NLS-1$
			return new DisableCommand(id, version, null, "false"); //$NON-NLS-1$
		}
		throw new CoreException(error("Unknown command " + command, null)); //$NON-NLS-1$
	}

	/**
	 * Lets the connections go through the proxy the options name and answer the server's and the
	 * proxy's requests for credentials with the options' ones.
	 */
	private static void useConnectionSettings(final Map<String, String> options) {
		if (options.containsKey("-proxyHost")) { //$NON-NLS-1$
			System.setProperty("http.proxyHost", options.get("-proxyHost")); //$NON-NLS-1$ //$NON-NLS-2$
			System.setProperty("https.proxyHost", options.get("-proxyHost")); //$NON-NLS-1$ //$NON-NLS-2$
			if (options.containsKey("-proxyPort")) { //$NON-NLS-1$
				System.setProperty("http.proxyPort", options.get("-proxyPort")); //$NON-NLS-1$ //$NON-NLS-2$
				System.setProperty("https.proxyPort", options.get("-proxyPort")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		Authenticator.setDefault(new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				boolean proxy = getRequestorType() == RequestorType.PROXY;
				String user = options.get(proxy ? "-proxyUser" : "-lorrotorUser"); //$NON-NLS-1$ //$NON-NLS-2$
				String password = options.get(proxy ? "-proxyPwd" : "-lorrotorPwd"); //$NON-NLS-1$ //$NON-NLS-2$
				return user == null || password == null ? null : new PasswordAuthentication(user, password.toCharArray());
			}
		});
	}

	/**
	 * @return the options' values by their names; a name without a value is left out
	 */
	private static Map<String, String> options(String[] args) {
		Map<String, String> result = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			result.put(args[i], args[i + 1]);
		}
		return result;
	}

	private static IStatus error(String message, Throwable exception) {
		return new Status(IStatus.ERROR, "com.lorrotor.yop.core", message, exception); //$NON-NLS-1$
	}
}
