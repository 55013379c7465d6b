/*
 * Time window of a commission data download.
 */
package com.brivitra.datacenter.command;

import lombok.Data;

import java.util.Date;

/**
 * 佣金数据下载
 */
@Data
public class DownloadCommand {

    private Date startTime;//开始时间
    private Date endTime;//结束时间

}
