package ObroRex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Extraction callback that tracks which archive items are selected, writes selected entries to
 * disk and keeps processed-size counters.
 */
class ExtractCallback implements ExtractListener {

    private ArchiveHandler archive;
    private DataStore dataStore = new DataStore();
    private OutputStream currentStream = null;
    private SelectionSet selection = new SelectionSet();
    private File currentFile = null;

    /**
     * The selection list has one entry per archive item, all false, so indices line up with
     * archive items.
     */
    public ExtractCallback(ArchiveHandler archive) {

        this.archive = archive;

        // Set up the initial selection list.  By default,
        // everything is off.

        for (int index = 0; index < archive.getItems().size(); index++)
            selection.add(false);
    }

    public void selectAll() {
        for (int index = 0; index < archive.getItems().size(); index++)
            selection.set(index, true);
    }

    public void setSelected(int index, boolean selected) {
        selection.set(index, selected);
    }

    @Override
    public boolean isSelected(int index) {
        return selection.get(index);
    }

    /**
     * Recomputes the selected size from scratch and resets the processed size, so it can be called
     * repeatedly.
     */
    public void updateSizes() {

        // Run through the selection list, updating the archive's
        // selected size accordingly.

        ((SizeTrackingArchive) archive).setSelectedSize(0);
        archive.setProcessedSize(0);

        for (int index = 0; index < archive.getItems().size(); index++) {

            FileItem item = (FileItem) archive.getItems().get(index);
            if (selection.get(index))
                ((SizeTrackingArchive) archive).setSelectedSize(archive.getSelectedSize() + item.getSize());
        }
    }

    // If the item is selected, then it's either extracted into a local
    // stream, or if we're in data mode, passed to the client.  We can
    // also be in filename-only mode, in which case we just prepare the
    // directory structure.

    @Override
    public OutputStream openEntryStream(int index, boolean filenameOnly) {
        // Skipped items still add their size to the processed total so progress reaches the full
        // selected amount.
        FileItem item = (FileItem) archive.getItems().elementAt(index);

        // Check with the archive handler to see if the
        // item should be skipped.

        boolean skip = !selection.get(index);
        // The array lets prepareEntry change the value; it starts as the skip flag.
        boolean[] skipEntry = { skip };
        ((SizeTrackingArchive) archive).prepareEntry(index, skipEntry);

        // When the handler sets the flag, no stream is opened; the size is counted here only for
        // non-skipped items.
        if (skipEntry[0]) {
            if (!skip) {
                archive.setProcessedSize(archive.getProcessedSize() + item.getSize());
            }
            return (null);
        }

        if (skip)
            archive.setProcessedSize(archive.getProcessedSize() + item.getSize());

        // Paths are mapped before the base-directory check, so the check applies to the final
        // path.
        if (archive.shouldMapPaths())
            item.setPath(archive.mapPath(item.getPath()));

        if (filenameOnly) {
            // An entry with an empty path or no base directory creates no directories.
            if ((item.getPath().length() > 0) && archive.hasBaseDir()) {

                String path = archive.getBaseDir() + item.getPath();

                boolean inside;

                try {
                    inside = isInsideBaseDir(path);
                }
                catch (IOException e) {
                    throw new PacketException(e);
                }

                // Entries that resolve outside the base directory are reported and not created.
                if (!inside) {
                    archive.reportError(113, "Entry path is outside the extraction directory.");
                }
                else if (!new File(path).exists() && !new File(path).mkdirs()) {
                    archive.reportError(113, "Failed to create necessary directories.");
                }
            }
        }
        else {
            if (archive.wantsData())
                return (null);

            // In data mode the bytes go to the client via writeData, so no file is opened.
            currentFile = resolveFile(index);

            if (currentFile != null) {
                try {
                    currentStream = new FileOutputStream(currentFile);
                    archive.sendData(index, null, 0, 0);
                    return (currentStream);
                }
                catch (FileNotFoundException e) {
                    throw new PacketException(e);
                }
            }
        }

        return (null);
    }

    /**
     * Returns null when resolveName declines the entry; throws if the path escapes the base
     * directory.
     */
    private File resolveFile(int index) {

        String path = ((FileItem) archive.getItems().elementAt(index)).getPath();

        boolean underBaseDir = !path.equals("") && archive.hasBaseDir();

        if (underBaseDir)
            path = archive.getBaseDir() + path;

        try {
            if (underBaseDir && !isInsideBaseDir(path))
                throw new PacketException("Entry path is outside the extraction directory.");
        }
        catch (IOException e) {
            throw new PacketException(e);
        }

        archive.setPendingPath(path);
        // A one-element array lets resolveName replace the path.
        String[] name = { path };

        try {
            if (!archive.resolveName(name, index, false))
                return (null);
        }
        catch (IOException e) {
            throw new PacketException(e);
        }

        path = name[0];

        return (new File(path));
    }

    // Check that a path built from an entry name stays within the
    // extraction directory.

    private boolean isInsideBaseDir(String path) throws IOException {
        String base = new File(archive.getBaseDir()).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The separator suffix stops a sibling such as /out2 from matching base /out.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;

        // Canonical paths resolve .. segments and links before the comparison.
        return (target.equals(base) || target.startsWith(prefix));
    }

    @Override
    public void writeData(int index, byte[] buffer, int offset, int size) {

        // Nothing to do without an archive.

        if (archive == null) {
            return;
        }

        // Otherwise, if there's an output stream, it's still counted
        // even though it's just going into a disk file.

        if (currentStream != null || archive.wantsData())
            archive.setProcessedSize(archive.getProcessedSize() + size);

        // Return the data to the client if he wants it, and if there's
        // an entry to be tagged with the data

        if (selection.get(index)) {
            if (archive.wantsData())
                archive.sendData(index, buffer, offset, size);
            else
                archive.sendData(index, null, 0, 0);
        }

        archive.setStatus(0);

        // On abort the partial file is closed and deleted before the error is raised.
        if (archive.isAborted()) {

            // Close the stream and delete the partial file
            // before aborting.

            if (currentStream != null) {
                try {
                    currentStream.flush();
                    currentStream.close();
                }
                catch (IOException e) {
                    throw new PacketException(e);
                }
            }

            if (currentFile != null)
                currentFile.delete();

            throw new DriverErrorException("User aborted.");
        }
    }

    // Close the current entry, verify its CRC and apply its
    // date and attributes.

    @Override
    public void finishEntry(int index, int crc) {

        // If it's outstanding, close the current
        // output stream.

        if (currentStream != null) {
            try {
                currentStream.flush();
                currentStream.close();
                // Cleared after closing so writeData and a later finish do not reuse a closed
                // stream.
                currentStream = null;
            }
            catch (IOException e) {
                throw new PacketException(e);
            }
        }

        // If no file was opened, nothing to do.

        FileItem item = (FileItem) archive.getItems().elementAt(index);

        if ((currentFile != null) && !archive.isAborted()) {

            // If there's a CRC value in the directory entry,
            // check to see if it matches.

            int itemCRC = (int) (item.getCrc() & 0xffffffffL);
            if (itemCRC != 0 && itemCRC != crc) {
                throw new PacketException("The CRC check is incorrect.");
            }

            if (archive.shouldSetDates()) {
                try {
                    long timeStamp = item.getModifiedTime();

                    // A zero timestamp leaves the file date unchanged; date failures are reported
                    // but not fatal.
                    if (timeStamp != 0) {

                        if (!currentFile.setLastModified(timeStamp))
                            archive.reportFailure("Unable to set file date.", 128, index, item.getPath());
                    }
                }
                catch (Exception e) {
                    archive.reportFailure("Unable to set file date.", 128, index, item.getPath());
                }
            }

            // Also set the file's attributes.  A failure here
            // is fatal.

            try {
                archive.setAttributes(currentFile, item.getAttributes());
            }
            catch (IOException e) {
                throw new PacketException(e);
            }

            // Cleared only on the success path, so an aborted file is not given attributes.
            currentFile = null;
        }

        archive.finishItem(index);
    }

    @Override
    public String getArchiveName(int extractMode) {
        return (archive.getDefaultName());
    }

    // Simple methods to map Put/Get data calls from the format
    // to our handlers.

    @Override
    public void putData(String id, byte[] data) {
        dataStore.put(id, data);
    }

    @Override
    public byte[] getData(String id) {
        return (dataStore.get(id));
    }

}
