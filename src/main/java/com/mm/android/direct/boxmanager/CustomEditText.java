/*
 * Text field that pads every non-null error message with five trailing spaces before EditText
 * shows it.
 */
package com.mm.android.direct.boxmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText{
	
    public CustomEditText(Context context) {  
        super(context);  
    }  
      
    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
    }  
      
    public CustomEditText(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
      
    @Override  
    public void setError(CharSequence errorText) {  
        // A null error passes through unchanged, so clearing the error still works.
        errorText = errorText == null ? errorText : errorText + "     ";  
        super.setError(errorText);  
    }  
}
