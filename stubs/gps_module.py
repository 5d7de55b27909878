#!/usr/bin/env python3
# 卫星模块的替身(stubs): 打开伪终端, 把从端链接到给定路径,
# 每秒把给定文件中的NMEA语句(各以\r\n结尾)写一遍, 直到被停止
# 用法: gps_module.py 链接路径 NMEA文件
import os
import pty
import signal
import sys
import time
import tty

link, nmea_file = sys.argv[1], sys.argv[2]
with open(nmea_file) as f:
    data = "".join(line.strip() + "\r\n" for line in f if line.strip()).encode()
master, slave = pty.openpty()
tty.setraw(slave)
if os.path.lexists(link):
    os.remove(link)
os.symlink(os.ttyname(slave), link)
signal.signal(signal.SIGTERM, lambda *args: sys.exit(0))
try:
    while True:
        os.write(master, data)
        time.sleep(1)
finally:
    os.remove(link)
