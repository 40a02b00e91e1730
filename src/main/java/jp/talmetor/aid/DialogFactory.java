/*
 * Lets AdController get its ad dialog from a replaceable builder, per dialog type.
 */
package jp.talmetor.aid;

import android.app.Dialog;

import jp.talmetor.aid.AdController.DialogType;

interface DialogFactory{

	Dialog createDialog(AdController iAdController, DialogType iDlgType);

}
