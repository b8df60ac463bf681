package com.tornerio.vo;

/**
 * 设备列表项
 */
public class ConnectClient {
}
