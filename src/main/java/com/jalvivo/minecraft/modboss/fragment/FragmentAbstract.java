package com.jalvivo.minecraft.modboss.fragment;

import androidx.fragment.app.Fragment;

/**
 * Common base of the app's screen fragments. Each one builds its own view and uses only
 * Fragment's own API.
 */
public abstract class FragmentAbstract extends Fragment {
}
