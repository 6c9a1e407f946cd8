/*
 * Activity whose only code passes the agreement layout resource to the BaseActivity constructor.
 */
package com.melnovio.netmaster.startUp;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.base.BaseActivity;

/**
 * Shows the user agreement.
 */
public class AgreementActivity extends BaseActivity
{
    public AgreementActivity()
    {
        super(R.layout.agreement_activity);
    }
}
