// Stand-in for the card-camera library (not served): which side of the id card to take.
package cn.com.bluemoon.cardocr.lib.common;

public enum CardType {
	TYPE_ID_CARD_FRONT, TYPE_ID_CARD_BACK
}
