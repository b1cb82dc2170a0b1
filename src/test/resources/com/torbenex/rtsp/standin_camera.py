# Stand-in RTSP camera for the video tests: serves an MP4 (H.264) file in a loop at
# rtsp://127.0.0.1:PORT/cam over RTP/UDP and RTP/TCP, with Debian's GStreamer RTSP server.
# usage: python3 standin_camera.py PORT FILE
import sys
import gi
gi.require_version("Gst", "1.0")
gi.require_version("GstRtspServer", "1.0")
from gi.repository import Gst, GstRtspServer, GLib

Gst.init(None)
server = GstRtspServer.RTSPServer()
server.set_address("127.0.0.1")
server.set_service(sys.argv[1])
factory = GstRtspServer.RTSPMediaFactory()
factory.set_launch("( filesrc location=%s ! qtdemux ! rtph264pay name=pay0 pt=96 config-interval=1 )" % sys.argv[2])
factory.set_shared(True)
server.get_mount_points().add_factory("/cam", factory)
server.attach(None)
print("ready", flush=True)
GLib.MainLoop().run()
