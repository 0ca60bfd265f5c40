/*
 * Gives `FREFunction` entry points that share one static `AdManager` and `LtvManager`, created on
 * demand from the context's activity. `AddParamFunction` builds up parameters, and each send
 * function sends a conversion with an int value and optional text, then clears them. The
 * parameters added therefore apply to the next send only. Each function catches every exception,
 * prints it with its cause, and returns null.
 */
package jp.peldeVan.android.ane.ltv;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.LtvManager;
import jp.peldeVan.android.ane.PeldeVanContext;

public final class LtvBridge {
	/**
	 * Shared by all function instances; filled by `ensureManagers`.
	 */
	public static LtvManager ltvManager;
	/**
	 * The next `ensureManagers` call then builds both managers again from the context it is given.
	 */
	private static void release() {
		AdManagerHolder.adManager = null;
		ltvManager = null;
	}

	/**
	 * Creates the two managers on first use and reuses them afterwards. The context must be an
	 * PeldeVanContext or the cast throws.
	 */
	private static void ensureManagers(final FREContext context) {
		if (AdManagerHolder.adManager == null) {
			AdManagerHolder.adManager = new AdManager(((PeldeVanContext) context)
					.getActivity());
		}
		if (ltvManager == null) {
			// Built on the shared `AdManager`, so the two stay paired.
			ltvManager = new LtvManager(AdManagerHolder.adManager);
		}
	}
	
	private static void sendConversion(final FREContext context, final int value,
			final String text) {
		ensureManagers(context);
		// Null picks the one-argument overload; `SendConversionFunction` always passes null.
		if (text == null) {
			ltvManager.sendLtvConversion(value);
		} else {
			ltvManager.sendLtvConversion(value, text);
		}
		// Clearing after each send means parameters are used by exactly one conversion.
		ltvManager.clearParam();
	}


	/**
	 * Non-static inner class, so creating one needs an `LtvBridge` instance. `args[0]` is the key
	 * and `args[1]` the value; too few args throw an exception that is printed below.
	 */
	public final class AddParamFunction implements FREFunction {

		@Override
		public final FREObject call(final FREContext context, final FREObject[] args) {

			try {
				ensureManagers(context);
				final String key = args[0].getAsString();
				final String value = args[1].getAsString();
				ltvManager.addParam(key, value);

			} catch (final Exception e) {
				e.printStackTrace();
				if (e.getCause() != null) {
					e.getCause().printStackTrace();
				}
			}
			return null;
		}
	}

	public final class SendConversionFunction implements FREFunction {

		@Override
		public final FREObject call(final FREContext context, final FREObject[] args) {

			try {
				final int value = args[0].getAsInt();
				// Manager creation happens inside `sendConversion`, so none is needed here.
				sendConversion(context, value, null);

			} catch (final Exception e) {
				e.printStackTrace();
				if (e.getCause() != null) {
					e.getCause().printStackTrace();
				}
			}
			return null;
		}
	}

	public final class SendConversionWithTextFunction implements FREFunction {

		@Override
		public final FREObject call(final FREContext context, final FREObject[] args) {

			try {
				final int value = args[0].getAsInt();
				final String text = args[1].getAsString();
				sendConversion(context,value, text);
			} catch (final Exception e) {
				e.printStackTrace();
				if (e.getCause() != null) {
					e.getCause().printStackTrace();
				}
			}
			return null;
		}
	}
}
