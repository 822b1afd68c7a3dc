/*
 * Reacts to incoming SMS broadcasts by matching the sender against enabled exception entries. On
 * the first match it switches the notification ringtone and volume profile for a while. A match
 * sets the shared Util flags that record what changed and saves the current volumes under
 * "except_". It then starts RestoreService, which reads those flags to undo the change. While
 * EXCEPTIONS_SMS_ACTIVE is set, further messages are ignored.
 */
package com.fenlatec.rice.volume.master.lite.exceptions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;

import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

import java.util.ArrayList;

public class SMSReceiver extends BroadcastReceiver {
	static String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	
	ExceptionsHelper sHelper;
	ArrayList<ExceptionsObject> except;

	/**
	 * Static, so the previous notification ringtone URI outlives the receiver instance until
	 * restore() hands it to RestoreService.
	 */
	static String _oldRingtone = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		Util.log("SMSReceiver onReceive");
		runSMSService(intent, context);
	}

	private void runSMSService(final Intent intent, final Context context) {

		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				String action = intent.getAction();
				Bundle bundle = intent.getExtras();
				sHelper = new ExceptionsHelper(context);

				// fill exceptions list
				ExceptionsObject data = new ExceptionsObject();
				except = data.fillExceptionsList(context);

				if (action.equals(SMS_RECEIVED_ACTION)) {
					// The change flags are reset first, so a later restore only undoes what this
					// message changes.
					if (!Util.EXCEPTIONS_SMS_ACTIVE) {
						Util.EXCEPTIONS_SMS_VOLUMES_CHANGED = false;
						Util.EXCEPTIONS_SMS_NOTIFICATION_RINGTONE_CHANGED = false;

						String phoneNumber = getSMSPhoneNumber(bundle);
						if (Util.validString(phoneNumber)) {
							for (ExceptionsObject sc : except) {
								if (sc._smsOnOff && sc._onoff) {
									if (sHelper.checkDaysOkay(sc)) {
										if (sHelper.checkTimeOkay(sc)) {
											String contactPhone = Util
													.replaceNonNums(sc._phoneNumber);
											// Precedence groups this as (valid and either number
											// contains the other) or group membership, so a group
											// match needs no valid contact number. Example:
											// contact digits "12345" and sender "2345" match
											// because the contact's digits contain the sender's.
											if (Util.validString(contactPhone)
													&& (contactPhone
															.contains(phoneNumber)
															|| phoneNumber
																	.contains(contactPhone)) || sHelper
																.isPhoneInGroup(sc, phoneNumber)) {
												updateVolume(sc, context);
												// Only the first matching entry in list order is
												// applied.
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		});
	}

	private void updateVolume(ExceptionsObject sc, Context context) {
		if (!Util.EXCEPTIONS_SMS_ACTIVE) {
			// apply ringtone
			applyRingtone(sc, context);

			if (Util.validString(sc._profile)) {
				Util.EXCEPTIONS_SMS_ACTIVE = true;
				Util.EXCEPTIONS_SMS_VOLUMES_CHANGED = true;
				
				VolumeManager vm = new VolumeManager(context);
				vm.SaveShortTermVolumes("except_");
				vm.loadProfile(sc._profile, "NewSMSReceiver");
			}

			// Started even when nothing was applied; RestoreService then sees the SMS flag still
			// false and schedules no reset.
			restore(context);
		}
	}
	
	private void restore(Context context){
		Bundle b = new Bundle();
		
		b.putString("caller", "SMS");
		b.putString("oldRingtone", _oldRingtone);
		
		Intent intent = new Intent(context, RestoreService.class);
		intent.putExtras(b);
		context.startService(intent);
	}

	private void applyRingtone(ExceptionsObject sc, Context context) {
		if (Util.validString(sc._ringtoneNotification)) {
			try {
				// A null current ringtone URI throws here and is caught before the flags are set,
				// so the new ringtone is not applied and the restore puts nothing back.
				_oldRingtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION).toString();
				Util.EXCEPTIONS_SMS_ACTIVE = true; // set restore before settings new ringtone
				Util.EXCEPTIONS_SMS_NOTIFICATION_RINGTONE_CHANGED = true;
				
				Uri notification = Uri.parse(sc._ringtoneNotification);
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_NOTIFICATION, notification);
			} catch (Exception e) {
				Util.log("SMSReceiver applyRingtone " + e);
			}
		}
	}

	private String getSMSPhoneNumber(Bundle bundle) {
		String returnVal = "";
		try {
			if (bundle != null) {
				Object[] pdus = (Object[]) bundle.get("pdus");
				SmsMessage[] msgs = new SmsMessage[pdus.length];
				for (int i = 0; i < msgs.length; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					// With several PDUs, the loop keeps the originating address of the last one.
					returnVal = msgs[i].getOriginatingAddress().toString();
				}
			}

			returnVal = Util.replaceNonNums(returnVal);
		} catch (Exception e) {
			Util.log("SMSReceiver parse phone number error " + e);
		}

		return returnVal;
	}

}
