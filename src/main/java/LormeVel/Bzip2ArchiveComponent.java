/*
 * Extracts the compressed entry of a bzip2 archive, read from a file path or a caller-supplied
 * stream, to an output path built from the folder, the directory and the archive name. execute
 * runs prepare, which opens the decompressing stream and moves to the next entry, and then
 * extractFile, which fires begin and complete events around writing the entry and advances
 * fileIndex. The bzStream field is shared state. openStream creates it lazily and resets the entry
 * counter, and setting a new archive file or stream closes it so the next call reopens from the
 * new source. After each extraction, canExecute decides whether state goes to 0, meaning another
 * entry is ready, or to 1.
 */
package LormeVel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class Bzip2ArchiveComponent extends ArchiveComponentBase implements ArchiveStreamHandler {
   /**
    * Counts entries handled since the stream was opened; buildOutputName uses it to prefix later
    * outputs, so the first output never gets a prefix.
    */
   private int fileIndex = 0;
   /**
    * Stored and returned only through the BlockSize property; nothing else in this class reads it.
    */
   private int blockSize = 9;
   /**
    * Set once prepare has positioned on an entry, so a repeated prepare does not reopen;
    * extractFile's finally block and openStream clear it.
    */
   private boolean opened = false;
   /**
    * When true, buildOutputName adds no index prefix, and extractEntry is passed true for every
    * entry after the first.
    */
   private boolean mergeExtractedData = false;
   /**
    * extractFile temporarily puts the built output name here so the begin-entry handler can read
    * or change it, then restores the saved value.
    */
   private String directory = "";
   private String folder = "";
   private InputStream inputStream = null;
   private Bzip2InputStream bzStream = null;
   private byte[] buffer = EMPTY_BUFFER;

   /**
    * The events object becomes the listener only when it is an ExtractorEvents; any other object
    * leaves the listener as the base class set it.
    */
   public Bzip2ArchiveComponent(Object events, Object context) {
      super(context);
      if (events instanceof ExtractorEvents) {
         this.eventListener = (ExtractorEvents)events;
      }

   }

   @Override
   protected String getOrSetProperty(PropertyRequest request) throws ComponentException {
      if (request.isNamed("writetoprogressevent")) {
         if (request.isGet()) {
            return this.getWriteToProgressEvent() + "";
         } else {
            this.setWriteToProgressEvent(request.getBooleanValue());
            return "";
         }
      } else if (request.isNamed("BlockSize")) {
         if (request.isGet()) {
            return this.blockSize + "";
         } else {
            this.blockSize = request.getIntValue();
            return "";
         }
      } else if (request.isNamed("MergeExtractedData")) {
         if (request.isGet()) {
            return this.mergeExtractedData + "";
         } else {
            this.mergeExtractedData = request.getBooleanValue();
            return "";
         }
      } else {
         return super.getOrSetProperty(request);
      }
   }

   public void setDirectory(String value) throws ComponentException {
      // A change is refused while state is 2.
      if (this.state == 2) {
         this.throwError(125, "Component is busy.");
      }

      this.directory = this.normalizePath(value);
   }

   @Override
   public void setArchiveFile(String fileName) throws ComponentException {
      // Closing after the base call makes the next openStream read from the new file and restart
      // fileIndex at 0.
      super.setArchiveFile(fileName);
      this.closeStream();
   }

   @Override
   public void setArchiveStream(InputStream stream) {
      this.archiveStream = stream;
      // As with a file, the old decompressing stream is dropped so the next open wraps the new
      // stream.
      this.closeStream();
   }

   public void setFolder(String value) throws ComponentException {
      this.folder = this.normalizePath(value);
      // The check runs on the raw value, so "out" becomes "out" plus pathSeparator while "out/" or
      // "out\" is kept unchanged.
      if (!value.equals("") && !this.endsWithSeparator(value)) {
         this.folder = this.folder + this.pathSeparator;
      }

   }

   /**
    * Runs prepare and then one extraction; a busy component is rejected before either step.
    */
   public void execute() throws ComponentException {
      if (this.isBusy()) {
         this.throwError(125, "Component is busy.");
      }

      this.aborted = false;
      this.prepare();
      this.extractFile();
      // canExecute reopens the stream if extractFile dropped it; state 0 means another entry is
      // ready, otherwise state is 1 and the stream is closed.
      if (this.canExecute()) {
         this.state = 0;
      } else {
         this.state = 1;
         if (this.bzStream != null) {
            this.bzStream.close();
         }
      }

   }

   @Override
   protected void closeStream() {
      // The field is nulled in finally, so even when close fails and the error is rethrown as a
      // ComponentException the next open still starts fresh.
      if (this.bzStream != null) {
         try {
            this.bzStream.close();
         } catch (Exception closeError) {
            throw new ComponentException(closeError);
         } finally {
            this.bzStream = null;
         }
      }

   }

   /**
    * Open errors are swallowed, so this returns false both when no source is set and when opening
    * fails.
    */
   public boolean canExecute() {
      try {
         this.openStream();
      } catch (ComponentException ignored) {
      }

      return this.bzStream != null && this.bzStream.hasNextEntry();
   }

   public void prepare() throws ComponentException {
      if (this.isBusy()) {
         this.throwError(125, "Component is busy.");
      }

      // Either a stream or a non-empty file name is required.
      if (this.archiveStream == null && this.archiveFile.equals("")) {
         this.throwError(119, "A valid archive filename must be specified.");
      }

      if (!this.opened) {
         try {
            this.openStream();
            if (this.canExecute()) {
               // The next entry is opened only if one remains, but opened is set either way.
               this.bzStream.openNextEntry();
            }

            this.opened = true;
         } catch (ComponentException openError) {
            if (this.bzStream != null) {
               // Only a stream opened from a file is closed; with a caller-supplied stream the
               // wrapper is just dropped. In both cases the reference is cleared so the next call
               // reopens.
               if (this.archiveStream == null) {
                  this.bzStream.close();
               }

               this.bzStream = null;
            }

            throw openError;
         }
      }

   }

   @Override
   public void onDataRead(byte[] data, int offset, int length) {
      // Forwards each decompressed chunk to progress with the running byte count; the offset is
      // not passed on.
      this.fireProgress(data, length, this.archiveFile, this.bytesProcessed);
   }

   private void extractFile() {
      if (this.archiveStream == null && this.archiveFile.equals("")) {
         this.throwError(119, "A valid archive stream or filename must be specified.");
      }

      // directory is reused to carry the output name while the begin event runs, so its value is
      // saved here and restored in finally.
      String savedDirectory = this.directory;
      String outputName = this.buildOutputName();

      try {
         this.directory = outputName;
         this.bytesProcessed = 0L;
         this.openStream();
         // For a file this is the file's length; for a caller stream it is the streamLength given
         // when the stream was wrapped.
         this.totalBytes = this.bzStream.getLength();
         if (this.canExecute()) {
            this.bzStream.prepareEntry(false);
         }

         this.state = 3;
         // A one-element array lets the event handler set the skip flag that is read back below.
         boolean[] skip = new boolean[]{false};
         String nameBeforeEvent = this.directory;
         this.fireBeginEntry(this.fileIndex, skip);
         // The event handler may have changed the target name.
         if (!this.directory.equalsIgnoreCase(nameBeforeEvent)) {
            outputName = this.buildOutputName();
         }

         boolean skipped = skip[0];
         if (skipped) {
            // A skipped entry is still read to its end so the stream sits at the following entry.
            this.drainStream();
         } else {
            long time = (new Date()).getTime();
            // extractEntry gets the output name twice and the current time. The merge flag is true
            // only when merging is on and fileIndex is not 0. A false result drains the rest of
            // the entry.
            if (!this.extractEntry(outputName, outputName, this.bzStream, time, 0, this.fileIndex != 0 && this.mergeExtractedData, null)) {
               this.drainStream();
            }
         }

         // The complete event and the progress reset happen only for entries that were written and
         // not aborted.
         if (!this.aborted && !skipped) {
            this.fireEntryComplete(this.fileIndex);
            this.setProgress(0);
         }

         // The counter advances for skipped entries too, so the next output name gets the
         // following index.
         ++this.fileIndex;
      } catch (Exception error) {
         // On any failure the stream is closed, ignoring close errors, and dropped; the error then
         // goes to handleError and the method returns.
         try {
            if (this.bzStream != null) {
               this.bzStream.close();
            }

            this.bzStream = null;
         } catch (Exception ignored) {
         }

         this.handleError(error);
         return;
      } finally {
         // Always runs, so state returns to 1 and opened is cleared, letting the next prepare open
         // the next entry.
         this.directory = savedDirectory;
         this.state = 1;
         this.opened = false;
      }

   }

   /**
    * An empty path returns false; both '/' and '\' count as separators.
    */
   private boolean endsWithSeparator(String path) {
      if (path.length() == 0) {
         return false;
      } else {
         char last = path.charAt(path.length() - 1);
         return last == '/' || last == '\\';
      }
   }

   // Reads and discards the rest of the current entry.
   private void drainStream() {
      if (this.bzStream != null) {
         // read returns -1 at the end of the current entry.
         while(this.bzStream.read() != -1) {
         }
      }

   }

   /**
    * Does nothing when a stream is already open. A caller stream takes priority over a file name.
    * An IOException closes any partly built stream and is rethrown as a ComponentException.
    * fileIndex and opened are reset only when a new stream is created.
    */
   private void openStream() {
      if (this.bzStream == null) {
         try {
            if (this.archiveStream != null) {
               this.bzStream = new Bzip2InputStream(this.archiveStream);
               this.bzStream.setLength(this.streamLength);
            } else if (this.archiveFile.length() > 0) {
               File file = new File(this.archiveFile);
               this.bzStream = new Bzip2InputStream(new FileInputStream(this.archiveFile), file.length());
            }
         } catch (IOException ioError) {
            try {
               if (this.bzStream != null) {
                  this.bzStream.close();
               }
            } catch (Exception ignored) {
            }

            throw new ComponentException(ioError);
         }

         this.fileIndex = 0;
         this.opened = false;
      }

   }

   // Builds the target path from the folder and name; later entries get an index prefix unless merged.
   private String buildOutputName() {
      // With neither a folder nor a directory there is no target, so an empty name is returned.
      if (this.folder.length() == 0 && this.directory.length() == 0) {
         return "";
      } else {
         String name = "";
         if (this.folder.length() > 0) {
            // The folder is created as needed before it is used as the name's start.
            this.ensureDirectory(this.folder);
            name = this.folder;
         }

         String directoryPart = this.getDirectoryPart(this.directory);
         // With no folder, the directory is used verbatim as the whole name.
         if (this.folder.length() == 0 && this.directory.length() > 0) {
            name = name + this.directory;
         } else {
            // A directory with no directory part is treated as a plain file name and used in place
            // of the archive's name.
            boolean plainName = directoryPart.length() == 0 && this.directory.length() > 0;
            String fileName = this.getFileName(plainName ? this.directory : this.archiveFile);
            // The suffix test ignores case, so "data.bz2" gives "data" and "DATA.BZ2" gives
            // "DATA".
            if (fileName.toLowerCase().endsWith(".bz2")) {
               fileName = fileName.substring(0, fileName.length() - 4);
            }

            // Example: folder "out/", archive "logs.bz2" and fileIndex 2 give "out/2_logs"; with
            // fileIndex 0 the result is "out/logs".
            if (this.fileIndex > 0 && !plainName && !this.mergeExtractedData) {
               name = name + this.fileIndex + "_";
            }

            name = name + fileName;
         }

         if (name.length() == 0) {
            name = "noname";
         }

         return name;
      }
   }
}
