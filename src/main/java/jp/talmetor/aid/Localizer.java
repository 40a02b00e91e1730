package jp.talmetor.aid;

/**
 * Words of the dialogs' buttons and titles; no resource holds other words, so they stay as given.
 */
class Localizer {

	static String localize(String iText) {
		return iText;
	}

}
