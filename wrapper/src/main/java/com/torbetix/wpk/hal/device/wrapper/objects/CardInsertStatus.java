package com.torbetix.wpk.hal.device.wrapper.objects;

/** Whether a card is inserted or swiped (the VIPA wrapper reports none). */
public class CardInsertStatus {

}
