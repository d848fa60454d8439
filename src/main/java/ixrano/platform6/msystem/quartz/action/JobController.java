package ixrano.platform6.msystem.quartz.action;

/**
 * 任务调度的日志类别: JobSchedulerController 以本类的名字记录日志.
 */
public class JobController
{
}
