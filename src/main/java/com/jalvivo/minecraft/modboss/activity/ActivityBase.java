package com.jalvivo.minecraft.modboss.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the item, licenses and premium screens. They are handed on as AppCompatActivity
 * (view models, dialogs, ads), so this adds nothing of its own.
 */
public class ActivityBase extends AppCompatActivity {
}
