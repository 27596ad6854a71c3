package com.ixriza.sdk.component.util.notch.model;

import com.ixriza.sdk.component.toolkit.notch.model.NotchProperty;

/**
 * The notch of the SDK's own screens: the toolkit's notch property
 */
public class InnerNotchProperty extends NotchProperty {
}
