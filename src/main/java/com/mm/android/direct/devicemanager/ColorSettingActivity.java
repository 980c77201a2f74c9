/*
 * Lets the user edit four picture values of a device (brightness, contrast, chroma and saturation)
 * and send them to it. onCreate reads a ColorBean and a device ID from the launching intent, then
 * shows each value in its own text field. Those four fields are the activity's only working copy
 * of the values. Tapping a row opens DataSelector with the choices "0".."100"; onActivityResult
 * writes the returned position back into the matching field. The save button parses the four
 * fields into a new ColorBean and runs SetColorTask, whose callback either closes the screen or
 * shows the error.
 */
package com.mm.android.direct.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;

public class ColorSettingActivity extends BaseActivity implements View.OnClickListener,
            SetColorTask.OnSetColorResult
{
    
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell which of the
     * four rows opened the selector.
     */
    private final int    Brightness = 1;
    
    private final int    Contras    = 2;
    
    private final int    Chroma     = 3;
    
    private final int    Saturation = 4;
    
    private ColorBean    color;
    
    private Device       mDevice;
    
    private TextView     brightness_text;
    
    private TextView     contras_text;
    
    private TextView     chroma_text;
    
    private TextView     saturation_text;
    
    /**
     * Choices shown by DataSelector, built on first use. Because the list is "0".."100", an index
     * equals the value it shows, so index 37 is the text "37".
     */
    private ArrayList<String> colorValue;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_setting);
        // initData must run before initView, because initView reads every value from color; if the
        // intent has no "ColorBean" extra, initView fails on the first getter.
        initData();
        initTitle();
        initView();
    }
    
    private void initData()
    {
        color = (ColorBean) getIntent().getSerializableExtra("ColorBean");
        // A missing "deviceID" extra gives -1, and mDevice then stays null.
        int deviceID = getIntent().getIntExtra("deviceID", -1);
        if (deviceID != -1)
        {
            mDevice = DeviceManager.instance().getDeviceByID(deviceID);
        }
    }
    
    private void initTitle()
    {
        
        View titleView = findViewById(R.id.title);
        
        ImageView left = (ImageView) titleView.findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_btn_back);
        left.setOnClickListener(new View.OnClickListener()
        {
            
            public void onClick(View v)
            {
                finish();
                // Plays the slide-back animation in place of the default close transition.
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            }
        });
        ImageView right = (ImageView) titleView.findViewById(R.id.title_right_image);
        right.setVisibility(View.VISIBLE);
        right.setBackgroundResource(R.drawable.title_save_btn);
        right.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                saveConfigration();
            }
        });
        
        TextView center = (TextView) titleView.findViewById(R.id.title_center);
        center.setText(R.string.color_setting);
    }
    
    private void initView()
    {
        
        brightness_text = (TextView) findViewById(R.id.brightness_text);
        // Appending "" turns the int into the text form that the goto methods and saveConfigration
        // later parse back with Integer.valueOf.
        brightness_text.setText(color.getBrightness() + "");
        RelativeLayout brightness = (RelativeLayout) findViewById(R.id.brightness);
        brightness.setOnClickListener(this);
        
        contras_text = (TextView) findViewById(R.id.contras_text);
        contras_text.setText(color.getContras() + "");
        RelativeLayout contras = (RelativeLayout) findViewById(R.id.contras);
        contras.setOnClickListener(this);
        
        chroma_text = (TextView) findViewById(R.id.chroma_text);
        chroma_text.setText(color.getChroma() + "");
        RelativeLayout chroma = (RelativeLayout) findViewById(R.id.chroma);
        chroma.setOnClickListener(this);
        
        saturation_text = (TextView) findViewById(R.id.saturation_text);
        saturation_text.setText(color.getSaturation() + "");
        RelativeLayout saturation = (RelativeLayout) findViewById(R.id.saturation);
        saturation.setOnClickListener(this);
        
        RelativeLayout reset = (RelativeLayout) findViewById(R.id.reset);
        reset.setOnClickListener(this);
    }
    
    /**
     * Lazily builds the selectable values "0".."100".
     */
    private void initColorValue(){
        if(colorValue == null){
            colorValue = new ArrayList<String>();
            for(int i=0; i<=100; i++){
                colorValue.add("" + i);
            }
        }
    }
    
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.brightness:
                gotoBrightness();
                break;
            case R.id.contras:
                gotoContras();
                break;
            case R.id.chroma:
                gotoChroma();
                break;
            case R.id.saturation:
                gotoSaturation();
                break;
            case R.id.reset:
                resert();
                break;
        }
        
    }
    
    /**
     * Builds a fresh ColorBean from the on-screen text rather than changing the one received. The
     * parsing works because the fields are only ever set from ints or the literal "50".
     */
    private void saveConfigration()
    {
        ColorBean color = new ColorBean();
        color.setBrightness(Integer.valueOf(brightness_text.getText().toString().trim()));
        color.setContras(Integer.valueOf(contras_text.getText().toString().trim()));
        color.setChroma(Integer.valueOf(chroma_text.getText().toString().trim()));
        color.setSaturation(Integer.valueOf(saturation_text.getText().toString().trim()));
        // The result arrives later through OnSetColorCallBack, so the screen stays open until
        // then.
        new SetColorTask(mDevice, 0, color, this).execute();
    }
    
    /**
     * Sets all four fields to 50 on screen only; the device is unchanged until the user saves.
     */
    public void resert()
    {
        brightness_text.setText("50");
        contras_text.setText("50");
        chroma_text.setText("50");
        saturation_text.setText("50");
    }
    
    private void gotoBrightness()
    {
        initColorValue();
        // The current value is passed as "position". Since each choice's index equals its value,
        // the selector opens on the matching entry.
        int select = Integer.valueOf(brightness_text.getText().toString().trim());
        Intent intent = new Intent(ColorSettingActivity.this, DataSelector.class);
        intent.putStringArrayListExtra("DATA", colorValue);
        intent.putExtra("title", getResources().getString(R.string.color_brightness));
        intent.putExtra("position", select);
        startActivityForResult(intent, Brightness);
    }
    
    private void gotoContras()
    {
        initColorValue();
        int select = Integer.valueOf(contras_text.getText().toString().trim());
        Intent intent = new Intent(ColorSettingActivity.this, DataSelector.class);
        intent.putStringArrayListExtra("DATA", colorValue);
        intent.putExtra("title", getResources().getString(R.string.color_contras));
        intent.putExtra("position", select);
        startActivityForResult(intent, Contras);
    }
    
    private void gotoChroma()
    {
        initColorValue();
        int select = Integer.valueOf(chroma_text.getText().toString().trim());
        Intent intent = new Intent(ColorSettingActivity.this, DataSelector.class);
        intent.putStringArrayListExtra("DATA", colorValue);
        intent.putExtra("title", getResources().getString(R.string.color_chroma));
        intent.putExtra("position", select);
        startActivityForResult(intent, Chroma);
    }
    
    private void gotoSaturation()
    {
        initColorValue();
        int select = Integer.valueOf(saturation_text.getText().toString().trim());
        Intent intent = new Intent(ColorSettingActivity.this, DataSelector.class);
        intent.putStringArrayListExtra("DATA", colorValue);
        intent.putExtra("title", getResources().getString(R.string.color_saturation));
        intent.putExtra("position", select);
        startActivityForResult(intent, Saturation);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A null result, for example when the selector is closed without a choice, leaves the
        // fields unchanged.
        if (data != null)
        {
            // The returned position is used directly as the new value: picking index 80 puts "80"
            // in the field. If the extra is missing, the field shows -1.
            int position = data.getIntExtra("position", -1);
            switch (requestCode)
            {
                case Brightness:
                    brightness_text.setText(position + "");
                    break;
                case Contras:
                    contras_text.setText(position + "");
                    break;
                case Chroma:
                    chroma_text.setText(position + "");
                    break;
                case Saturation:
                    saturation_text.setText(position + "");
                    break;
            }
        }
    }

    
    public void OnSetColorCallBack(int result)
    {
        // Zero counts as success: show the saved message and close. Any other code is turned into
        // text by ErrorHelper, and the screen stays open so the user can try again.
        if(result == 0){
            showToast(R.string.common_msg_save_cfg_success);
            finish();
        }else{
            showToast(ErrorHelper.getError(result, this));
        }
    }
    
}
