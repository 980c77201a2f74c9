/*
 * Provides the add and edit form for a door device: it fills the fields from the launching intent
 * or from a stored device, validates them, and writes a DoorDevice row through DeviceManager.
 * Saving, preview and the smart-config path all pass through validate, then insertDevice or
 * updateDevice. When push is on or a test is asked for, a login and push subscription follow on a
 * worker thread behind a non-cancelable progress dialog. Shared fields carry state between these
 * steps: mDeviceId is -1 until a row exists, the mPre* values are the baseline for duplicate
 * checks, and mType turns from add to edit once a test login succeeds. Results reach the caller
 * through setResult codes and extras before finish.
 */
package com.mm.android.direct.door;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.devicemanager.CaptureActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.smartconfig.SmartConfigActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Handles the Next button itself through View.OnClickListener; every other button uses an
 * anonymous listener.
 */
public class DoorDeviceDetailActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Highest port validate accepts; ports must lie in 1..65535, so 0 and 65536 are both rejected.
     */
    private static final int                   PORT_MAX                = 65535;
    /**
     * Domain suffix shown as the hint and prefilled for device type 1; setAddressHint clears an
     * address field that holds only this suffix.
     */
    private static final String                QUOCK_DDNS_HINT         = ".quickddns.com";
    /**
     * Suffix used the same way for device type 2.
     */
    private static final String                DAHUA_DDNS_HINT         = ".dahuaddns.com";

    /**
     * Maximum trimmed name length in characters that validate allows; an 81-character name is
     * rejected.
     */
    private static final int                   NAME_LENGHT             = 80;

    // add or edit
    public static final String                 TYPE_ADD                = "add";

    public static final String                 TYPE_EDIT               = "edit";

    private static final int                   PERIOD                  = 1000;

    /**
     * Either TYPE_ADD or TYPE_EDIT, from the intent's "type" extra. testDevice switches it to
     * TYPE_EDIT once the device is stored and its login succeeds, so later saves update the row
     * instead of inserting another.
     */
    private String                             mType;

    private EditText                           mNameView;

    /**
     * Holds the host for types 1, 2 and 3; getIP reads it for those types.
     */
    private EditText                           mAddressView;          //IP、QUICKDDNS
    
    /**
     * Holds the serial number for types 0, 4 and 5; getIP reads this field instead of the address
     * field for them.
     */
    private EditText                           mSNView;              //P2P、SMARTCONFIG

    private EditText                           mPortView;

    private EditText                           mUserNameView;

    private EditText                           mPassWordView;

    private ImageView                          title_left;              // 上一步按钮

    private ImageView                          title_right;              // 保存

    private View                               mPreviewBtn;

    private View                               mNextBtn;

    /**
     * Name as last stored. While the field still equals it, validate skips the name-exists lookup,
     * so a device is never flagged as a duplicate of its own row. It stays null in add mode until
     * insertDevice runs.
     */
    private String                             mPreName;

    /**
     * Stored address or SN. Together with mPrePort it lets validate skip the duplicate-device
     * lookup when neither value has changed.
     */
    private String                             mPreAddress;

    private String                             mPrePort;

    private String                             mPreUserName;

    private String                             mPrePassWord;

    /**
     * Address or SN the device had when the edit form opened. Save and test compare both input
     * fields against it to detect a changed target while push is subscribed.
     */
    private String                             mFirstAddress;

    private String[]                           mSubTypes;

    private ProgressDialog                     mProgressDialog;

    private View                               mDeviceTypeLayout;                                 // 设备接入模式选择区域

    private View                               mPortRow;         //port行

    private View                               mAddressRow;       //address行

    private View                               mSNRow;           //SN行

    /**
     * Package name, passed as the application argument to every startPushAlarmCfg call.
     */
    private String                             mAPPID;

    /**
     * 1 when push subscription is on, 0 when off; add mode starts with it on. In add mode the
     * switch only flips this value, while in edit mode a tap subscribes or cancels on the device
     * at once.
     */
    private int                                mSubscribeValue         = 1;

    /**
     * 1 when the sound-only switch is on; saved with the device.
     */
    private int                                mSoundOnlyValue         = 0;

    private ImageView                          mSubscribeImage;

    private ImageView                          mSoundOnly;

    private TextView                           registerModeText;                                  // 设备接入模式

    /**
     * Zero-based room number as stored, taken from the edited device or from the fourth part of a
     * scanned code; empty means the device has none. The UI shows this value plus one.
     */
    private String                             roomNo                   = "";

    /**
     * Database id of the device, or -1 while no row exists. Worker threads reset it to -1 after
     * deleting a row they inserted.
     */
    private int                                mDeviceId               = -1;

    private TextView                           mRoomNoName;

    private View                               mRoomNoRow;

    private View                               mUsernameRow;

    private View                               mPasswordRow;

    /**
     * Set after the first unsaved-input warning, so the next back press leaves.
     */
    private boolean                            notifyed                 = false;
    
    /**
     * True while a progress dialog opened here is up; testDevice and testDevice2 return early when
     * it is set, so a second tap starts no second thread.
     */
    private boolean                            mIsShowing             = false;
    
    /**
     * Access mode code: 0 and 4 are the serial-number modes, 1 and 2 the two DDNS modes, 3 IP or
     * domain, and 5 smart config, as setUIByDevType maps them. It defaults to 3 when the intent
     * has no "deviceType".
     */
    private int                                mDeviceType             = 0;

    /**
     * Builds the form, fills it with add-mode defaults or with the stored device, and wires the
     * save button. Order matters: initData must set mType and mDeviceType before getViewElement,
     * because initTitle reads both. getEdit must replace mDeviceType with the stored type before
     * setUIByDevType applies it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_device_edit);
        // Keeps the keyboard hidden at start and resizes the layout when it opens, so the lower
        // rows stay reachable.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initData();
        getViewElement();
        // Runs with the mDeviceType from the intent; in edit mode the stored type is not loaded
        // yet at this point.
        setAddressHint();

        if (mType.equals(TYPE_ADD))
        {
            mUserNameView.setText("admin");
            mPassWordView.setText("admin");
            // Fills the name field with a default name from DeviceManager.
            mNameView.setText(DeviceManager.instance().getDefaultDevName("Device",
                                                                         1));
        }
        else if (mType.equals(TYPE_EDIT))
        {
            Intent intent = getIntent();
            // Reads the row id passed by the caller; getEdit loads every form value from that row.
            mDeviceId = intent.getIntExtra("id",
                                           -1);
            getEdit(mDeviceId);
        }

        // Save button: add mode inserts the device and may subscribe it; edit mode updates the
        // existing row.
        title_right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mType.equals(TYPE_ADD))
                {
                    Intent intent = getIntent();
                    // Position passed by the caller, returned as the "index" extra of the result.
                    final int index = intent.getIntExtra("index",
                                                         -1);
                    if (validate())
                    {
                        // insertDevice leaves mDeviceId at -1 when the new id can't be read or the
                        // insert threw, and in that case nothing more happens here.
                        insertDevice();
                        if (mDeviceId == -1)
                        {
                            return;
                        }
                        if (mSubscribeValue == 1)
                        {
                            // Subscribing logs in to the device, so it runs on a worker thread
                            // behind a non-cancelable dialog.
                            mProgressDialog = ProgressDialog.show(DoorDeviceDetailActivity.this,
                                                                  getString(R.string.common_msg_wait),
                                                                  getString(R.string.common_msg_connecting));
                            mProgressDialog.setCancelable(false);
                            mIsShowing = true;
                            
                            new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    // On failure the new row is deleted and mDeviceId is reset to
                                    // -1, so a later save inserts again rather than updating a
                                    // deleted id. The switch is turned off through runOnUiThread
                                    // because views may only change on the UI thread.
                                    if (subscribe(DeviceManager.instance().getDeviceByID(mDeviceId)) == false)
                                    {
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                enableSubscribeBtn(false);
                                            }
                                        });
                                        DeviceManager.instance().delDeviceById(mDeviceId);
                                        mDeviceId = -1;
                                        dismissDialog();
                                        return;
                                    }
                                    // gotoBack sets the result with the index and already calls
                                    // finish.
                                    gotoBack(index);
                                    DoorDeviceDetailActivity.this.finish();
                                }
                            }.start();
                        }
                        else
                        {
                            // Push is off, so no login is needed and the result is returned at
                            // once.
                            gotoBack(index);
                        }
                    }
                }
                else
                {
                    if (validate())
                    {
                        // 地址或SN已改变且已订阅推送
                        if (!(mAddressView.getText().toString().trim().equals(mFirstAddress) || mSNView.getText().toString().trim().equals(mFirstAddress)))
                        {
                            // Both fields are compared because the address sits in one or the
                            // other depending on type. Example: an SN device changed from "ABC" to
                            // "XYZ" while subscribed is refused with this toast, so push has to be
                            // turned off before the target changes.
                            if (mSubscribeValue == 1)
                            {
                                showToast(R.string.door_cancel_prepush);
                                dismissDialog();
                                return;
                            }
                        }
                        // createDoorDeviceByUI(false) carries mDeviceId and the stored uid, so the
                        // row is overwritten in place; the device's login is then logged out.
                        DeviceManager.instance().updateDevice(createDoorDeviceByUI(false));
                        LoginModule.instance().logOut(mDeviceId);
                        // -1 means no index extra is added to the result.
                        gotoBack(-1);

                    }
                }
            }
        });

        // Must run after getEdit, because the stored type decides which rows are shown.
        setUIByDevType(mDeviceType);
        mSubTypes = new String[]
        { getString(R.string.dev_stream_main), getString(R.string.dev_stream_extra) };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(DoorDeviceDetailActivity.this,
            android.R.layout.simple_spinner_item, mSubTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Sets RESULT_OK, adding the "index" extra only when index isn't -1, then finishes.
     */
    private void gotoBack(int index)
    {
        if (index != -1)
        {
            Intent intent = new Intent();
            intent.putExtra("index", index);
            setResult(RESULT_OK, intent);
        }
        else
        {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Builds a DoorDevice from the current form, either for insertDevice (isInsert true, no id
     * set) or for an update (isInsert false, carrying mDeviceId).
     */
    private DoorDevice createDoorDeviceByUI(boolean isInsert)
    {
        // A new device gets a fresh UUID; an edit keeps the stored uid, which the device's push
        // subscription names.
        UUID uuid = UUID.randomUUID();
        DoorDevice device = new DoorDevice();

        if (!isInsert)
        {
            device.setId(mDeviceId);
        }
        // Type 1 is the same category value that validate passes to isNameExist and isDevExist, so
        // duplicates are checked within this category.
        device.setType(1);
        device.setDeviceName(mNameView.getText().toString().trim());
        // The address or SN is stored uppercase. For type 3 getIP keeps the case, so this call
        // does the normalising: "cam.example" is saved as "CAM.EXAMPLE".
        device.setIp(getIP(mDeviceType).toUpperCase(Locale.US));
        device.setPort(mPortView.getText().toString().trim());
        device.setUserName(mUserNameView.getText().toString().trim());
        device.setPassWord(mPassWordView.getText().toString().trim());
        device.setUid(isInsert ? uuid.toString().trim() : DeviceManager.instance().getDeviceByID(mDeviceId).getUid());
        device.setDeviceType(mDeviceType);
        device.setSubscribe(mSubscribeValue);
        device.setSoundOnly(mSoundOnlyValue);


        try
        {
            // The room field shows one-based numbers while the row stores zero-based ones, so "3"
            // is saved as "2". When the field is empty or not a number, parsing throws and the
            // room number is left unset.
            device.setmRoomNo(Integer.parseInt(mRoomNoName.getText().toString().trim()) - 1 + "");
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        return device;

    }

    /**
     * Reads the mode and device type from the launching intent; mAPPID is taken here because every
     * push call needs it.
     */
    private void initData()
    {
        mAPPID = getPackageName();
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        // 3 is the fallback when the extra is absent; setUIByDevType shows it as IP or domain.
        mDeviceType = intent.getIntExtra("deviceType", 3);
    }

    /**
     * For the two DDNS types, shows the domain suffix as the address hint and, through a focus
     * listener, prefills it, so the user only types the host part.
     */
    private void setAddressHint()
    {
        // Stays null for the other types, which clears any hint.
        String addressHint = null;
        switch (mDeviceType)
        {
            case 1:
                addressHint = QUOCK_DDNS_HINT;
                break;
            case 2:
                addressHint = DAHUA_DDNS_HINT;
                break;
            default:
                break;
        }
        mAddressView.setHint(addressHint);

        String address = mAddressView.getText().toString().trim();
        // An address that holds only a bare suffix names no host, so it is cleared.
        if (DAHUA_DDNS_HINT.equals(address)
            || QUOCK_DDNS_HINT.equals(address))
        {
            mAddressView.setText("");
        }

        final String finalHint = addressHint;
        mAddressView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Only an empty field is prefilled; existing text is left alone.
                if (mAddressView.getText().toString().length() != 0)
                {
                    return;
                }
                if (hasFocus)
                {
                    // Putting the caret at position 0 makes typed text land before the suffix:
                    // typing "door1" into the prefilled type-1 field gives "door1" followed by the
                    // suffix.
                    mAddressView.setText(finalHint);
                    mAddressView.setSelection(0);
                }
            }
        });
    }

    /**
     * Opens the code scanner with request code 124. That code has no branch of its own in
     * onActivityResult, so a RESULT_OK reply reaches the last branch, which parses the scan.
     */
    public void onTDCodeClick(View v)
    {
        startActivityForResult(new Intent(this, CaptureActivity.class),
                               124);
    }

    /**
     * Inserts a new row from the form, then reads the table's latest sequence value as its id. It
     * also copies the saved values into the mPre* baseline, so later validate calls treat this row
     * as the current device and not as a duplicate.
     */
    private void insertDevice()
    {
        try
        {
            DoorDevice device = createDoorDeviceByUI(true);
            DeviceManager.instance().addDevice(device);
            // -1 leaves mDeviceId unchanged, and callers read that as failure.
            int id = DBHelper.instance().getSequence("devices");
            if (id != -1)
            {
                mDeviceId = id;
            }

            mPreName = device.getDeviceName();
            mPreAddress = device.getIp();
            mPrePort = device.getPort();
            mPreUserName = device.getUserName();
            mPrePassWord = device.getPassWord();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // insertDevice is also called from worker threads, so the dialog is posted to the UI
            // thread; confirming it returns RESULT_CANCELED and closes the form.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
            new AlertDialog.Builder(DoorDeviceDetailActivity.this).setMessage(R.string.dev_insert_database_error).setTitle(R.string.common_msg_title).setPositiveButton(R.string.common_confirm,
                                                                                                                                                                         new DialogInterface.OnClickListener()
                                                                                                                                                                         {
                                                                                                                                                                             @Override
                                                                                                                                                                             public void onClick(DialogInterface dialog,
                                                                                                                                                                                                 int which)
                                                                                                                                                                             {
                                                                                                                                                                                 DoorDeviceDetailActivity.this.setResult(RESULT_CANCELED);
                                                                                                                                                                                 DoorDeviceDetailActivity.this.finish();
                                                                                                                                                                             }
                                                                                                                                                                         }).show();
                }
            });
        }
    }

    /**
     * Re-applies the field errors before the base class handles the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        resertError();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets each field's current error text again, so a field that showed an error keeps showing it
     * after the configuration change; fields without an error get null.
     */
    private void resertError()
    {
        mNameView.setError(mNameView.getError());
        mAddressView.setError(mAddressView.getError());
        mPortView.setError(mPortView.getError());
        mUserNameView.setError(mUserNameView.getError());
        mPassWordView.setError(mPassWordView.getError());

    }

    /**
     * Looks up every view and wires the two switches. It runs after initData because initTitle
     * reads mType and mDeviceType, and before setAddressHint and getEdit, which use these views.
     */
    private void getViewElement()
    {
        initTitle();

        mPortRow = findViewById(R.id.port_row);
        mSNRow = findViewById(R.id.sn_row);
        mAddressRow = findViewById(R.id.address_row);

        mNameView = (EditText)findViewById(R.id.device_edit_name);
        mAddressView = (EditText)findViewById(R.id.device_edit_address);
        mSNView = (EditText)findViewById(R.id.device_edit_sn);

        mPortView = (EditText)findViewById(R.id.device_edit_port);

        mUserNameView = (EditText)findViewById(R.id.device_edit_user_name);
        mPassWordView = (EditText)findViewById(R.id.device_edit_password);

        mUsernameRow = findViewById(R.id.username_row);
        mPasswordRow = findViewById(R.id.password_row);

        mRoomNoRow = findViewById(R.id.roomNoRow);
        mRoomNoName = (TextView)findViewById(R.id.room_no_name);
        
        mSubscribeImage = (ImageView)findViewById(R.id.subscribeitemimage);
        // In edit mode the switch acts at once on the stored device; in add mode it only flips
        // mSubscribeValue, which is used when the device is first saved.
        mSubscribeImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mType.equals(TYPE_EDIT))
                {
                    mProgressDialog = ProgressDialog.show(DoorDeviceDetailActivity.this,
                                                          getString(R.string.common_msg_wait),
                                                          getString(R.string.common_msg_connecting));
                    mProgressDialog.setCancelable(false);
                    mIsShowing = true;
                    // Login and push calls block, so they run off the UI thread, and view changes
                    // are posted back.
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            // Works on the stored row, not on the form, so unsaved form edits
                            // don't reach the device here.
                            DoorDevice device = (DoorDevice)DeviceManager.instance().getDeviceByID(mDeviceId);
                            if (mSubscribeValue == 1)
                            {
                                // The database flag and the switch change only on success; on
                                // failure the helper has already shown a toast and the state stays
                                // as it was.
                                if (cancleSubscribe(device) == true)
                                {
                                    device.setSubscribe(0);
                                    DeviceManager.instance().updateDevice(device);
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            enableSubscribeBtn(false);
                                        }
                                    });
                                    showToast(R.string.push_cancel_push);
                                }
                                // Dismissed in both outcomes, so mIsShowing doesn't block the next
                                // tap.
                                dismissDialog();

                            }
                            else
                            {
                                if (subscribe(device) == true)
                                {
                                    device.setSubscribe(1);
                                    DeviceManager.instance().updateDevice(device);
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            enableSubscribeBtn(true);
                                        }
                                    });
                                    showToast(R.string.push_push_success);
                                }
                                dismissDialog();
                            }
                        }
                    }.start();

                }
                else
                {
                    // Toggles between 1 and 0 and shows the matching switch image.
                    mSubscribeValue = mSubscribeValue == 1 ? 0 : 1;
                    if (mSubscribeValue == 1)
                    {
                        mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchon_n);
                    }
                    else
                    {
                        mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
                    }
                }
            }
        });
        
        mSoundOnly = (ImageView)findViewById(R.id.soundOnlyImage);
        mSoundOnly.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Local toggle only; the value is written when the device is saved.
                mSoundOnlyValue = mSoundOnlyValue == 1 ? 0 : 1;
                if (mSoundOnlyValue == 1)
                {
                    mSoundOnly.setBackgroundResource(R.drawable.common_body_switchon_n);
                }
                else
                {
                    mSoundOnly.setBackgroundResource(R.drawable.common_body_switchoff_n);
                }

            }
        });

        registerModeText = (TextView)findViewById(R.id.register_mode_text);
        mDeviceTypeLayout = findViewById(R.id.register_mode_row);
    }

    /**
     * Sets up the title bar (back button, a title chosen by mode and type, the save button)
     * together with the preview and next buttons.
     */
    private void initTitle()
    {
        title_left = (ImageView)findViewById(R.id.title_left_image);
        title_left.setBackgroundResource(R.drawable.title_manage_back_btn);

        title_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                exit();
            }
        });

        TextView center = (TextView)findViewById(R.id.title_center);
        String centerTitle = null;
        // In add mode the title names the access type, and a type outside 0 to 5 leaves it null.
        // In edit mode the title is the device name from the intent's "name" extra.
        if (mType.equals(TYPE_ADD))
        {
            switch (mDeviceType)
            {
                case 0:
                case 4:
                    centerTitle = getString(R.string.p_to_p);
                    break;
                case 3:
                    centerTitle = getString(R.string.ip_domian);
                    break;
                case 1:
                    centerTitle = getString(R.string.quick_ddns);
                    break;
                case 2:
                    centerTitle = getString(R.string.dahua_ddns);
                    break;
                case 5:
                    centerTitle = getString(R.string.dev_type_smart_cinfig);
                    break;
            }
        }
        else
        {
            Intent intent = getIntent();
            centerTitle = intent.getStringExtra("name");
        }
        center.setText(centerTitle);

        // save_btn
        title_right = (ImageView)findViewById(R.id.title_right_image);
        title_right.setBackgroundResource(R.drawable.title_save_btn);
        title_right.setVisibility(View.VISIBLE);

        // preview
        mPreviewBtn = findViewById(R.id.preview_btn);
        // Preview validates first; testDevice(true) then stores the device, logs in and returns
        // its id to the caller.
        mPreviewBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (validate())
                {
                    testDevice(true);
                }
            }
        });
        
        //下一步按钮
        mNextBtn = findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(this);
    }

    /**
     * Records the type and shows only the rows that type uses: the SN row for 0, 4 and 5, the
     * address row for 1, 2 and 3, and the port row only for 3. It also sets the mode label.
     */
    private void setUIByDevType(int type)
    {
    	mDeviceType = type;
        String deviceTypeStr = null;
        switch (type)
        {
        	case 0:
        	case 4:
        		mPortRow.setVisibility(View.GONE);
                mAddressRow.setVisibility(View.GONE);
                mSNRow.setVisibility(View.VISIBLE);
        		deviceTypeStr = getString(R.string.p_to_p);
        		break;
        	case 3:
        		mPortRow.setVisibility(View.VISIBLE);
                mAddressRow.setVisibility(View.VISIBLE);
                mSNRow.setVisibility(View.GONE);
        		deviceTypeStr = getString(R.string.ip_domian);
        		break;
            case 1:
            	mPortRow.setVisibility(View.GONE);
                mAddressRow.setVisibility(View.VISIBLE);
                mSNRow.setVisibility(View.GONE);
                deviceTypeStr = getString(R.string.quick_ddns);
                break;
            case 2:
            	mPortRow.setVisibility(View.GONE);
                mAddressRow.setVisibility(View.VISIBLE);
                mSNRow.setVisibility(View.GONE);
                deviceTypeStr = getString(R.string.dahua_ddns);
                break;
            case 5:
                mPortRow.setVisibility(View.GONE);
                mAddressRow.setVisibility(View.GONE);
                mSNRow.setVisibility(View.VISIBLE);
                // In add mode smart config replaces preview and save with Next, which starts the
                // smart-config flow in onClick; edit mode keeps preview.
                if(mType.equals(TYPE_ADD)){
                	mDeviceTypeLayout.setVisibility(View.GONE);
                    mPreviewBtn.setVisibility(View.GONE);
                    mNextBtn.setVisibility(View.VISIBLE);
                    title_right.setVisibility(View.INVISIBLE);
                }else if(mType.equals(TYPE_EDIT)){
                    mPreviewBtn.setVisibility(View.VISIBLE);
                    mNextBtn.setVisibility(View.GONE);
                }      
                deviceTypeStr = getString(R.string.dev_type_smart_cinfig);
                break;
        }
        // For a type that isn't listed, the label is set to null.
        registerModeText.setText(deviceTypeStr);
    }

    /**
     * Dismisses and clears the dialog. mIsShowing is reset only when the dialog was still showing.
     * Worker threads call this too.
     */
    private void dismissDialog()
    {
        if (mProgressDialog != null)
        {
            if (mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
                mProgressDialog = null;
                mIsShowing = false;
            }
        }
    }

    /**
     * Loads the stored device into the mPre* baseline, the type, both switch values and the room
     * number, then fills the form from them through cancelEdit.
     */
    private void getEdit(int deviceId)
    {
        DoorDevice device = (DoorDevice)DeviceManager.instance().getDeviceByID(deviceId);
        mPreAddress = device.getIp();
        mPrePort = device.getPort();
        mPreUserName = device.getUserName();
        mPrePassWord = device.getPassWord();
        mPreName = device.getDeviceName();
        mDeviceType = device.getDeviceType();
        mSubscribeValue = device.getSubscribe();
        mSoundOnlyValue = device.getSoundOnly();
        roomNo = device.getmRoomNo();
        // Must follow the assignments above, because cancelEdit reads mDeviceType and the mPre*
        // values.
        cancelEdit();
        mFirstAddress = device.getIp();
    }

    /**
     * Clears the field errors and resets every input, both switches and the room-number rows from
     * the stored values.
     */
    private void cancelEdit()
    {
        mNameView.setError(null);
        mAddressView.setError(null);
        mPortView.setError(null);
        mUserNameView.setError(null);
        mPassWordView.setError(null);
        // Puts the stored address into the field that holds it for the type: the address field for
        // 1, 2 and 3, the SN field for 0, 4 and 5.
        setIP(mDeviceType);
        mNameView.setText(mPreName);
        mPortView.setText(mPrePort);
        mUserNameView.setText(mPreUserName);
        mPassWordView.setText(mPrePassWord);
        
        if (mSubscribeValue == 1)
        {
            mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchon_n);
        }
        else
        {
            mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
        }
        
        if (mSoundOnlyValue == 1)
        {
            mSoundOnly.setBackgroundResource(R.drawable.common_body_switchon_n);
        }
        else
        {
            mSoundOnly.setBackgroundResource(R.drawable.common_body_switchoff_n);
        }

        // A device with a room number hides the username and password rows and shows the room row,
        // so stored "0" is shown as "1". Non-numeric text is logged and the room text stays unset.
        if (roomNo != null && !roomNo.equals(""))
        {
            mUsernameRow.setVisibility(View.GONE);
            mPasswordRow.setVisibility(View.GONE);
            mRoomNoRow.setVisibility(View.VISIBLE);
            try
            {
                mRoomNoName.setText(Integer.parseInt(roomNo) + 1 + "");
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Keeps mSubscribeValue and the switch image in step. It touches views, so worker threads call
     * it through runOnUiThread.
     */
    private void enableSubscribeBtn(boolean flag)
    {
        if (flag)
        {
            mSubscribeValue = 1;
            mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchon_n);
        }
        else
        {
            mSubscribeValue = 0;
            mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
        }
    }

    /**
     * Stores the form as a device if no row exists, logs in to verify it and, for a new device
     * with push on, subscribes it. With isGoToPreview it then saves and returns result 100 with
     * the id in "gIds". A row inserted here is deleted again on a failed login or subscribe.
     */
    private void testDevice(final boolean isGoToPreview)
    {
    	// An open dialog means a test or subscribe is already running.
    	if(mIsShowing == true)
    	{
    		return;
    	}
    	
        mProgressDialog = ProgressDialog.show(DoorDeviceDetailActivity.this,
                                              getString(R.string.common_msg_wait),
                                              getString(R.string.common_msg_connecting));
        mProgressDialog.setCancelable(false);
        mIsShowing = true;
        
        new Thread()
        {
            @Override
            public void run()
            {
                DoorDevice device;
                // Logs out any existing session for this id before logging in again below.
                LoginModule.instance().logOut(mDeviceId);
                boolean isNew = false;
                if (mDeviceId == -1)
                { // 插入and查询
                    // insertDevice sets mDeviceId; -1 afterwards means the insert failed, and its
                    // own dialog reports the error.
                    insertDevice();
                    if (mDeviceId == -1)
                    {
                        dismissDialog();
                        return;
                    }
                    device = (DoorDevice)DeviceManager.instance().getDeviceByID(mDeviceId);
                    isNew = true;
                }
                else
                {
                    // Same changed-target rule as the save button: a subscribed device whose
                    // address or SN changed is refused.
                    if (!(mAddressView.getText().toString().trim().equals(mFirstAddress) || mSNView.getText().toString().trim().equals(mFirstAddress)))
                    {
                        if (mSubscribeValue == 1)
                        {
                            showToast(R.string.door_cancel_prepush);
                            dismissDialog();
                            return;
                        }
                    }
                    // 更新
                    device = (DoorDevice)DeviceManager.instance().getDeviceByID(mDeviceId);
                    // Copies the form values onto the loaded object only; nothing is written until
                    // updateDevice below. Unlike createDoorDeviceByUI, the room number comes from
                    // roomNo, which is already zero-based.
                    device.setDeviceName(mNameView.getText().toString().trim());
                    device.setIp(getIP(mDeviceType).toUpperCase(Locale.US));
                    device.setPort(mPortView.getText().toString().trim());
                    device.setUserName(mUserNameView.getText().toString().trim());
                    device.setPassWord(mPassWordView.getText().toString().trim());
                    device.setDeviceType(mDeviceType);
                    device.setSoundOnly(mSoundOnlyValue);

                    device.setmRoomNo(roomNo);
                }
                // A handle of 0 means the login failed; ErrorHelper turns handle.errorCode into
                // the message shown.
                LoginHandle handle = LoginModule.instance().getLoginHandle(device);

                if (handle.handle == 0)
                {
                    // Only a row inserted by this run is deleted; an existing device is kept.
                    if (isNew)
                    {
                        DeviceManager.instance().delDeviceById(mDeviceId);
                        mDeviceId = -1;
                    }
                    String errorMsg = ErrorHelper.getError(handle.errorCode,
                                                           DoorDeviceDetailActivity.this);
                    showToast(errorMsg);
                    dismissDialog();
                    return;
                }
                else
                {
                    if (isNew == true)
                    { // 插入设备成功并登入成功

                        // subscribe logs in with its own handle and releases it itself.
                        if (mSubscribeValue == 1)
                        {
                            if (subscribe(device) == false)
                            {
                                device.setSubscribe(0);
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        enableSubscribeBtn(false);
                                    }
                                });
                                // A failed subscribe also undoes the insert, as a failed login
                                // does.
                                DeviceManager.instance().delDeviceById(mDeviceId);
                                mDeviceId = -1;
                                dismissDialog();
                                return;
                            }
                            // Recorded on the object and saved with updateDevice below.
                            device.setSubscribe(1);
                        }
                    }
                }
                // The row now exists, so later saves update it.
                mType = TYPE_EDIT;
                LoginModule.instance().logOut(mDeviceId);

                //判断是否进入预览页面
                if(isGoToPreview){
                    DeviceManager.instance().updateDevice(device);
                	 Intent mintent = new Intent();
                     Bundle mbundle = new Bundle();
                     mbundle.putInt("gIds", mDeviceId);
                     mintent.putExtras(mbundle);
                     setResult(100, mintent);
                     DoorDeviceDetailActivity.this.finish();
                }else{
                	runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        }
                    });
                }
                
                // Closes the dialog in both branches; onDestroy also calls dismissDialog.
                dismissDialog();
            }
        }.start();

    }
    
    /**
     * Variant of testDevice run when request 127 answers 101: it always saves the device and
     * returns result 100 with the id in "gIds".
     */
    private void testDevice2()
    {
        if (mIsShowing == true)
        {
            return;
        }

        mProgressDialog = ProgressDialog.show(DoorDeviceDetailActivity.this,
                                              getString(R.string.common_msg_wait),
                                              getString(R.string.common_msg_connecting));
        mProgressDialog.setCancelable(false);
        mIsShowing = true;
        
        new Thread()
        {
            @Override
            public void run()
            {
                DoorDevice device;
                boolean isNew = false;
                if (mDeviceId == -1)
                { // 插入and查询
                    // insertDevice sets mDeviceId from the new row before the row is loaded.
                    insertDevice();
                    device = (DoorDevice)DeviceManager.instance().getDeviceByID(mDeviceId);
                    isNew = true;
                }
                else
                {

                    if (!(mAddressView.getText().toString().trim().equals(mFirstAddress) || mSNView.getText().toString().trim().equals(mFirstAddress)))
                    {
                        if (mSubscribeValue == 1)
                        {
                            showToast(R.string.door_cancel_prepush);
                            dismissDialog();
                            return;
                        }
                    }
                    // 更新
                    device = (DoorDevice)DeviceManager.instance().getDeviceByID(mDeviceId);
                    device.setDeviceName(mNameView.getText().toString().trim());
                    device.setIp(getIP(mDeviceType).toUpperCase(Locale.US));
                    device.setPort(mPortView.getText().toString().trim());
                    device.setUserName(mUserNameView.getText().toString().trim());
                    device.setDeviceType(mDeviceType);
                    device.setSoundOnly(mSoundOnlyValue);

                }
                // A handle of 0 is a failed login, handled as in testDevice.
                LoginHandle handle = LoginModule.instance().getLoginHandle(device);

                if (handle.handle == 0)
                {
                    if (isNew)
                    {
                        DeviceManager.instance().delDeviceById(mDeviceId);
                        mDeviceId = -1;
                    }
                    String errorMsg = ErrorHelper.getError(handle.errorCode,
                                                           DoorDeviceDetailActivity.this);
                    showToast(errorMsg);
                    dismissDialog();
                    return;
                }
                else
                {
                    if (isNew == true)
                    { // 插入设备成功并登入成功

                        if (mSubscribeValue == 1)
                        {
                            if (subscribe(device) == false)
                            {
                                device.setSubscribe(0);
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        enableSubscribeBtn(false);
                                    }
                                });
                                DeviceManager.instance().delDeviceById(mDeviceId);
                                mDeviceId = -1;
                                dismissDialog();
                                return;
                            }
                            device.setSubscribe(1);
                        }
                    }
                }
                mType = TYPE_EDIT;
                LoginModule.instance().logOut(mDeviceId);

                // Saves the updated object before the id is handed back.
                DeviceManager.instance().updateDevice(device);
            	Intent mintent = new Intent();
                Bundle mbundle = new Bundle();
                mbundle.putInt("gIds", mDeviceId);
                mintent.putExtras(mbundle);
                setResult(100, mintent);
                DoorDeviceDetailActivity.this.finish();
                dismissDialog();
            }
        }.start();

    }
    
    
    /**
     * Logs in, fetches the push registration ID and sends the door event configuration for this
     * device's uid and name, then releases the login. It returns false with a toast at any failed
     * step; callers run it on worker threads.
     */
    private boolean subscribe(Device device)
    {
        LoginHandle handle = LoginModule.instance().getLoginHandle(device);
        if (handle.handle == 0)
        {
            String errorMsg = ErrorHelper.getError(handle.errorCode,
                                                   DoorDeviceDetailActivity.this);
            showToast(errorMsg);
            return false;
        }

        // Without a registration ID nothing can be sent, so the login taken above is released
        // before returning false.
        String registerID = PushHelper.instance().getRegisterID(this);
        if (registerID == null)
        {
            LoginManager.instance().release(String.valueOf(device.getId()));
            showToast(R.string.push_subscribe_failed);
            return false;
        }
        boolean ret = false;
        DoorDevice doorDevice = (DoorDevice)device;
        // A device with a room number gets the room-specific map from getDoorPushMap(roomNo); the
        // others get the default map.
        if (doorDevice.getmRoomNo() != null && !"".equals(doorDevice.getmRoomNo()))
        {
            ret = PushHelper.instance().startPushAlarmCfg(handle.handle,
                                                          registerID,
                                                          mAPPID,
                                                          500654080L,
                                                          PushHelper.instance().getDoorPushMap(doorDevice.getmRoomNo()),
                                                          device.getUid(),
                                                          device.getDeviceName());
        }
        else
        {
            ret = PushHelper.instance().startPushAlarmCfg(handle.handle,
                                                          registerID,
                                                          mAPPID,
                                                          500654080L,
                                                          PushHelper.instance().getDoorPushMap(),
                                                          device.getUid(),
                                                          device.getDeviceName());
        }

        // Released whether or not the call succeeded, as on the missing-ID path.
        LoginManager.instance().release(String.valueOf(device.getId()));
        if (ret == false)
        {
            showToast(R.string.push_push_failed);
            return false;
        }
        return true;
    }

    /**
     * Mirrors subscribe, but sends an empty event map in place of the door map and shows the
     * cancel-failed message when the call returns false.
     */
    private boolean cancleSubscribe(Device device)
    {
        LoginHandle handle = LoginModule.instance().getLoginHandle(device);
        if (handle.handle == 0)
        {
            String errorMsg = ErrorHelper.getError(handle.errorCode,
                                                   DoorDeviceDetailActivity.this);
            showToast(errorMsg);
            return false;
        }

        String registerID = PushHelper.instance().getRegisterID(this);
        if (registerID == null)
        {
            LoginManager.instance().release(String.valueOf(device.getId()));
            showToast(R.string.push_subscribe_failed);
            return false;
        }
        boolean ret = PushHelper.instance().startPushAlarmCfg(handle.handle,
                                                              registerID,
                                                              mAPPID,
                                                              1000L,
                                                              new HashMap<>(),
                                                              device.getUid(),
                                                              device.getDeviceName());
        LoginManager.instance().release(String.valueOf(device.getId()));
        if (ret == false)
        {
            showToast(R.string.push_cancel_push_failed);
            return false;
        }
        return true;

    }
    
    /**
     * Checks the fields in a fixed order and stops at the first failure, setting that field's
     * error and focusing it: name (non-empty, allowed characters, at most 80, unique unless
     * unchanged), port, address or SN (non-empty, unique with the port unless unchanged),
     * username, then password length.
     */
    private boolean validate()
    {
        if (mNameView.getText().toString().trim().length() == 0)
        {
            mNameView.setError(getString(R.string.dev_msg_name_null));
            mNameView.requestFocus();
            return false;
        }
        if (!UIUtility.stringFilter(mNameView.getText().toString().trim()))
        {
            mNameView.setError(getString(R.string.common_name_invalid));
            mNameView.requestFocus();
            return false;
        }
        if (mNameView.getText().toString().trim().length() > NAME_LENGHT)
        {
            mNameView.setError(getString(R.string.remote_chn_chn_name_too_long));
            mNameView.requestFocus();
            return false;
        }
        if (!mNameView.getText().toString().trim().equals(mPreName))
        {
            // Category 1 matches the type that createDoorDeviceByUI sets.
            if (DeviceManager.instance().isNameExist(mNameView.getText().toString().trim(),
                                                     1))
            {
                mNameView.setError(getString(R.string.dev_msg_dev_exsit));
                mNameView.requestFocus();
                return false;
            }
        }
        // The port is required for every type, including those whose port row is hidden.
        if (mPortView.getText().toString().length() == 0)
        {
            mPortView.setError(getString(R.string.dev_msg_port_null));
            mPortView.requestFocus();
            return false;
        }
        try
        {
            int port = Integer.parseInt(mPortView.getText().toString());
            // Example: "554" passes, "0" and "65536" fail, and "8o" throws and is rejected by the
            // catch.
            if (port > (PORT_MAX) || port <= 0)
            {
                mPortView.setError(getString(R.string.dev_msg_port_invalid));
                mPortView.requestFocus();
                return false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mPortView.setError(getString(R.string.dev_msg_port_invalid));
            mPortView.requestFocus();
            return false;
        }

        // An empty value marks the SN field for types 0, 4 and 5 and the address field for the
        // others.
        if (getIP(mDeviceType).length() == 0)
        {
            switch (mDeviceType)
            {
                case 0:
                case 4:
                case 5:
                    mSNView.setError(getString(R.string.dev_msg_sn_null));
                    mSNView.requestFocus();
                    break;
                default:
                    mAddressView.setError(getString(R.string.dev_msg_ip_null));
                    mAddressView.requestFocus();
                    break;
            }

            return false;
        }
        // The lookup runs when the address or the port differs from the baseline; the address is
        // uppercased to match how rows are stored.
        if (!(getIP(mDeviceType).equals(mPreAddress) && (mPortView.getText().toString().trim().equals(mPrePort))))
        {
            if (DeviceManager.instance().isDevExist(getIP(mDeviceType).toUpperCase(Locale.US),
                                                    mPortView.getText().toString().trim(),
                                                    1))
            {
                switch (mDeviceType)
                {
                    case 0:
                    case 4:
                    case 5:
                        mSNView.setError(getString(R.string.dev_msg_dev_exsit));
                        mSNView.requestFocus();
                        break;
                    default:
                        mAddressView.setError(getString(R.string.dev_msg_dev_exsit));
                        mAddressView.requestFocus();
                        break;
                }

                return false;
            }
        }
        // For room-number devices the username row is hidden, but the field still holds the
        // scanned or stored value, so this check still applies.
        if (mUserNameView.getText().toString().trim().length() == 0)
        {
            mUserNameView.setError(getString(R.string.dev_msg_username_null));
            mUserNameView.requestFocus();
            return false;
        }
        if (!UIUtility.stringFilter(mUserNameView.getText().toString().trim()))
        {
            mUserNameView.setError(getString(R.string.dev_msg_username_invalid));
            mUserNameView.requestFocus();
            return false;
        }

        // Password length is counted in UTF-8 bytes; see checkPasswordLen.
        if (!checkPasswordLen())
        {
            mPassWordView.setError(getString(R.string.dev_msg_password_invalid));
            mPassWordView.requestFocus();
            return false;
        }
        return true;

    }


	/*
	 * 检测wifi是否可用
	 */
	private boolean checkWIFI(){   
        // Only the Wi-Fi network's state is read. Any state other than CONNECTED shows the no-WiFi
        // toast and returns false, which stops the smart-config flow.
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);   
        NetworkInfo.State wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();   
        if(wifi == NetworkInfo.State.CONNECTED){  
            return true;
        }else{
            showToast(R.string.smartconfig_msg_no_wifi);
        }  
        return false;
    }
    
	/**
	 * Pairs a label with an id; toString returns the label so an adapter can display it.
	 */
	public class DeviceTypeItem {  
	    public String deviceType;  
	    public int id;  
	    public DeviceTypeItem(String deviceType,int id) {  
	        this.deviceType = deviceType;  
	        this.id = id;  
	    }  
	    @Override  
	    public String toString() {  
	        return deviceType;  
	    }  
	}  

    /**
     * Inverse of getIP: writes mPreAddress into the field that holds the address for the type;
     * unknown types write nothing.
     */
    private void setIP(int type){

        switch (type)
        {
            case 1:
            case 2:
                mAddressView.setText(mPreAddress);
                break;
            case 3:
                mAddressView.setText(mPreAddress);
                break;
            case 0:
            case 4:
            case 5:
                mSNView.setText(mPreAddress);
                break;
            default:
                break;
        }    	
    }

    /**
     * Returns the trimmed address or SN for the type, uppercased except for type 3, whose text
     * keeps its case. Returns null for any type outside 0 to 5.
     */
    private String getIP(int type)
    {
        String ipAddr = null;
        switch (type)
        {
            case 1:
            case 2:
                ipAddr = mAddressView.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 3:
                ipAddr = mAddressView.getText().toString().trim();
                break;
            case 0:
            case 4:
            case 5:
                ipAddr = mSNView.getText().toString().trim().toUpperCase(Locale.US);
                break;
            default:
                break;
        }
        return ipAddr;
    }

    /**
     * Allows at most 32 UTF-8 bytes, not characters: 32 ASCII characters pass, while 11 characters
     * of three bytes each make 33 and fail. An empty password passes.
     */
    private boolean checkPasswordLen()
    {
        boolean ret = true;
        try
        {
            String passwd = mPassWordView.getText().toString().trim();
            if (passwd.getBytes("utf-8").length > 32)
            {
                ret = false;
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Dispatches by request code: 127 with result 101 runs testDevice2, 126 with data passes the
     * smart-config extras on as result 200, and any other RESULT_OK reply is read as a scanned
     * code.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data)
    {

        if ((reqCode == 127) & (resultCode == 101))
        {
            testDevice2();
        }
        else if (reqCode == 126)
        {
            if (data != null)
            { // smartconfig回调
                Intent mintent = new Intent();
                mintent.putExtras(data.getExtras());
                setResult(200, mintent);
                DoorDeviceDetailActivity.this.finish();
            }
        }
        else if (reqCode == 126 && resultCode == RESULT_OK)
        { // update
            if (data.getExtras().containsKey("deviceId"))
            {
                mDeviceId = data.getIntExtra("deviceId",
                                             -1);
            }
        }
        else if (resultCode == RESULT_OK)
        {
            // A scan of four comma-separated parts is read as SN, username, password and
            // zero-based room number; anything else is taken whole as the SN. Example: "SN1,u,p,2"
            // sets the SN to "SN1" and shows room "3".
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            String[] arrayStr = scanResult.split(",");

            if (arrayStr != null && arrayStr.length == 4)
            {
                scanResult = arrayStr[0];
                roomNo = arrayStr[3];
            }

            // A scan always switches the form to type 0, the SN layout.
            setUIByDevType(0);
            if (!TextUtils.isEmpty(scanResult))
            {
                mSNView.setError(null);
            }
            mSNView.setText(scanResult);

            // The length check keeps a roomNo left over from the edited device from hiding the
            // credential rows after a plain SN scan.
            if (roomNo != null && !roomNo.equals("") && arrayStr.length == 4)
            {
                mUsernameRow.setVisibility(View.GONE);
                mPasswordRow.setVisibility(View.GONE);
                mRoomNoRow.setVisibility(View.VISIBLE);
                mUserNameView.setText(arrayStr[1]);
                mPassWordView.setText(arrayStr[2]);
                try
                {
                    mRoomNoName.setText(Integer.parseInt(roomNo) + 1 + "");
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
        }

        super.onActivityResult(reqCode,
                               resultCode,
                               data);

    }

    /**
     * Dismisses any open progress dialog before the window goes away.
     */
    @Override
    protected void onDestroy()
    {
        dismissDialog();
        super.onDestroy();
    }
    
    /**
     * Leaves with RESULT_CANCELED. While no row exists, a filled form first gets one warning: with
     * name, address or SN, port and username all filled, the first back press shows the toast and
     * the second one leaves; with any of them empty it leaves at once. Once a row exists, no
     * warning is given.
     */
    private void exit(){
        if (mDeviceId == -1)
        {
            // warn once about unsaved input only when all fields are filled
            int tag = mNameView.getText().toString().length() > 0 ? 1 : 0;
            tag = getIP(mDeviceType).length() > 0 ? tag : 0;
            tag = mPortView.getText().toString().length() > 0 ? tag : 0;
            tag = mUserNameView.getText().toString().length() > 0 ? tag : 0;
            if (tag == 1 && !notifyed)
            {
                notifyed = true;
                this.showToast(R.string.dev_msg_no_save);
                return;
            }
        }    	
    	
        setResult(RESULT_CANCELED);
        DoorDeviceDetailActivity.this.finish();
        // Plays the back-transition animation pair.
        overridePendingTransition(R.anim.activity_right_back,
                                  R.anim.activity_left_back);
    }

	/**
	 * The Back key goes through exit, so the unsaved-input warning applies; super.onKeyDown is not
	 * called for it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch(keyCode)
        {  
	        case KeyEvent.KEYCODE_BACK:
	        	exit();
	        	return false;
        }
        return super.onKeyDown(keyCode, event); 
	}  

	/**
	 * Next button of the smart-config add flow: after validation and a Wi-Fi check it passes the
	 * form values to SmartConfigActivity under request code 126, and onActivityResult passes that
	 * reply on as result 200.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.next_btn){
			if(validate()){
				if(checkWIFI() == true){
                    Intent intent = new Intent();  
                    Bundle bundle = new Bundle(); 
                    bundle.putInt("type", 1); 
                    bundle.putString("devName", mNameView.getText().toString().trim());
                    bundle.putString("devSN", getIP(mDeviceType));
                    bundle.putString("devUsername", mUserNameView.getText().toString().trim());
                    bundle.putString("devPassword", mPassWordView.getText().toString().trim());
                    bundle.putInt("devSubscribe",mSubscribeValue);
                    bundle.putInt("devSoundOnly",mSoundOnlyValue);
                    // roomNo is passed zero-based, as it is stored.
                    bundle.putString("devRoomNo",roomNo);                
                    intent.putExtras(bundle);
                    intent.setClass(DoorDeviceDetailActivity.this,SmartConfigActivity.class);  
                    startActivityForResult(intent,126);
                    overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
				}
			}
		}
		
	}
	
}
