package com.synetix.onibus.sp.metropolitanos.fragments;

import androidx.fragment.app.Fragment;

/**
 *
 * Base class for Fragments
 *
 */
public class BaseFragment extends Fragment {

}
