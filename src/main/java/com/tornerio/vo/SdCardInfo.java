/*
 * Gives SD cards their own type; all members come from CardInfo.
 */
package com.tornerio.vo;

public class SdCardInfo extends CardInfo{
	
}
