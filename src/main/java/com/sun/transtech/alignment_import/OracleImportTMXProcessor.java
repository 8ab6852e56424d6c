/*
 * Imports translation memory data into relational tables over one JDBC connection and copies new
 * source segments into a remote search index over HTTP. makeConnection must run first: it turns
 * off auto-commit and prepares the statements the other methods reuse, and releaseConnection
 * closes them along with the connection. processTranslationFile resolves the subject area, finds
 * or inserts an attributes row, then commits. processTranslationUnit resolves lookup ids, reuses a
 * matching source row or inserts and indexes a new one, then inserts a target row and commits. The
 * fields sourceid, attributeId, subjectAreaId and insertedIntoIndex carry state between these
 * steps, and rollback uses sourceid and the flag to undo an index insert.
 */
package com.sun.transtech.alignment_import;

import com.sun.tt.search.SunTransEntry;
import com.sun.tt.search.SunTransIndexCommand;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.driver.OracleResultSet;
import oracle.sql.CLOB;

/**
 * Instances keep per-unit state in fields such as sourceid and insertedIntoIndex, so a single
 * instance handles one unit at a time.
 */
public class OracleImportTMXProcessor implements TMXProcessor {

    private static final String JDBC_URL = "jdbc_url";

    /**
     * Target of every index insert and delete request. A constructor sets it once, either from
     * JNDI or from the caller.
     */
    private String indexURL = "";
    /**
     * Set once the current unit's source has been passed to indexInsert, and cleared after a
     * successful commit. rollback reads it to decide whether the index entry must be deleted
     * again.
     */
    private boolean insertedIntoIndex = false;

    private Logger logger;

    /**
     * Shared by every query. makeConnection switches off auto-commit, so the inserts of one unit
     * or file are stored only at the explicit commit.
     */
    private Connection con;

    /**
     * Prepared once in makeConnection and reused for every unit. Each holds fixed SQL with
     * positional parameters, which are bound just before execution.
     */
    private PreparedStatement srcprep;
    private PreparedStatement srcupdateprep;
    private PreparedStatement targprep;
    private PreparedStatement attributesLinkPrep;
    private PreparedStatement sourceLookUpPrep;
    private PreparedStatement attributesPrep;
    private PreparedStatement targetupdateprep;

    private TMXAlignmentImporterProperties props;

    private String category = "no category set";
    private String project = "no project set";

    /**
     * Id of the source row for the current unit. sourceExist sets it to the matched seg_id, or to
     * -1 when nothing matched, and updateSourceTable then replaces it with a new id. rollback also
     * uses it for the index delete.
     */
    private int sourceid;
    private String jdbc_url;
    /**
     * Resolved by processTranslationFile from the file's subject area, then used by both the
     * attributes lookup and the attributes insert.
     */
    private int subjectAreaId = -1;
    /**
     * Id of the attributes row for the current file. attributesExist finds it (-1 if absent) or
     * updateAttributesTable allocates it.
     */
    private int attributeId = -1;

    /**
     * When false, indexInsert and indexDelete return without contacting the index, while the
     * database work goes on unchanged.
     */
    private boolean useIndex = true;

    /**
     * Reads the index URL from the JNDI environment entry. A failed lookup is logged and raised as
     * TMXParserSetupException, so no processor is built from this constructor without an index
     * URL.
     */
    public OracleImportTMXProcessor(Logger logger, TMXAlignmentImporterProperties props, Connection con)
            throws TMXParserSetupException {
        this.props = props;
        this.logger = logger;
        this.con = con;

        /*
         * look up the index URL via JNDI
         */

        try {
            InitialContext initContext = new InitialContext();
            indexURL = (String) initContext.lookup("java:comp/env/string/SunTransIndexURL");
        } catch (NamingException ne) {
            logger.log(Level.SEVERE, "Unable to get SunTransIndex url from JNDI");
            throw new TMXParserSetupException("Unable to getSunTransIndex URL from JNDI");
        }
    }

    /**
     * Takes the index URL as given, with no check here. A malformed value surfaces later as a
     * MalformedURLException, which is an IOException, inside indexInsert or indexDelete and
     * becomes TMXSegmentProcessorException.
     */
    public OracleImportTMXProcessor(Logger logger, TMXAlignmentImporterProperties props, Connection con, String url)
            throws TMXParserSetupException {
        this.props = props;
        this.logger = logger;
        this.con = con;
        indexURL = url;

    }

    /**
     * Stores one translation unit as a single transaction. Lookup ids are resolved into tu, an
     * identical existing source is reused or a new one is inserted and indexed, then the target
     * row is added and everything is committed.
     */
    public void processTranslationUnit(TranslationUnit tu) throws TMXSegmentProcessorException {
        try {
            logger.log(Level.FINER, "Starting TU import");

            // Must precede sourceExist and updateSourceTable, which both read the ids this writes
            // into tu. An unknown language, component or text type throws here, before any row is
            // written.
            setSourceIds(tu);

            // sourceExist also sets the sourceid field, so when a match is found its seg_id
            // becomes the target's source. Only newly inserted sources are sent to the index.
            if (!sourceExist(tu)) {
                logger.log(Level.FINER, "updating source table");
                sourceid = updateSourceTable(tu);

                // The index insert happens before commit, so a later failure in updateTargetTable
                // or commit must undo it. The flag set on the next line lets rollback do that.
                indexInsert(sourceid, tu.getSourceUnformatted());
                insertedIntoIndex = true;
            }

            logger.log(Level.FINEST, "sourceid = " + sourceid);

            logger.log(Level.FINE, "attributeId = " + attributeId + ", sourceid = " + sourceid);

            // Passes the sourceid field, which at this point holds either the matched id or the
            // newly inserted one.
            updateTargetTable(tu, sourceid);

            logger.log(Level.FINER, "about to commit");

            // Commits the new source row, if any, together with the target row.
            con.commit();

            // we have successfully committed so reset insertedIntoIndex flag
            // so that we do not delete this segment from the index

            insertedIntoIndex = false;

            logger.log(Level.FINER, "committed");
            logger.log(Level.FINER, "Finished TU import");
        }

        /* problem - rollback */
        catch (TMXSegmentProcessorException e) {
            // Errors from every step are logged and undone here but not rethrown. The method
            // therefore returns normally even when the unit was not stored.
            logger.log(Level.SEVERE, "TMXSegmentProcessorException thrown");
            rollback();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Caught Exception ", e);
            rollback();
        }

    }

    /**
     * Sends one source text to the index servlet as a serialized command object in an HTTP request
     * body, keyed by the source id. Nothing is sent when useIndex is off or the trimmed text is
     * empty; for example, a text of three spaces trims to length 0 and returns at once.
     */
    public void indexInsert(int sourceid, String indexString) throws TMXSegmentProcessorException {

        if (useIndex()) {
            try {
                // Only surrounding whitespace is removed. The trimmed text is what gets indexed,
                // while the log line below shows the untrimmed one.
                String tidy = indexString.trim();

                if (tidy.length() == 0) { // we do not want empty strings in the index

                    logger.log(Level.FINEST, "Insert an empty string - not sent to SunTransIndexServlet");
                    return;

                }

                // The source id is wrapped in a BigDecimal as the entry's key, so index entries
                // line up with source.seg_id values.
                SunTransEntry entry = new SunTransEntry(new BigDecimal(sourceid), tidy);

                SunTransIndexCommand entryCommand = new SunTransIndexCommand(0);
                entryCommand.setEntry(entry);

                logger.log(Level.FINEST, "inserting " + sourceid + " = " + indexString + " into SunLabs index");

                URL servlet = new URL(indexURL);

                URLConnection servletConnection = servlet.openConnection();

                servletConnection.setDoInput(true);
                servletConnection.setDoOutput(true);
                servletConnection.setUseCaches(false);
                // setDoOutput makes the connection send a request body, and disabling caches keeps
                // a cached reply from standing in for this one. The content type carries the
                // command's class name after the java-internal/ prefix.
                servletConnection.setRequestProperty("Content-Type", "java-internal/" + entryCommand.getClass().getName());

                // The request body is fully written and closed before the response is read below.
                ObjectOutputStream toServlet = new ObjectOutputStream(servletConnection.getOutputStream());
                toServlet.writeObject(entryCommand);
                toServlet.flush();
                toServlet.close();

                // Constructing an ObjectInputStream reads the stream header, so this waits for the
                // servlet's reply. An HTTP error reply or a broken response raises IOException
                // here; the reply's content is not otherwise read.
                ObjectInputStream fromServlet = new ObjectInputStream(servletConnection.getInputStream());
                fromServlet.close();

                // Marks that rollback must remove this entry if the surrounding transaction is
                // undone.
                insertedIntoIndex = true;
            } catch (IOException ioe) {
                // Any network or serialization failure becomes TMXSegmentProcessorException, which
                // processTranslationUnit handles by rolling back the database work.
                logger.log(Level.SEVERE, "Caught io exception " + ioe.getMessage());
                throw new TMXSegmentProcessorException(
                        "IO Exception during index insert, Please report this error to the following email addres import-support@mail.example \n\n" + ioe.getMessage());
            }

        }
    }

    /**
     * Removes the entry for sourceid from the index, using the same request sequence as
     * indexInsert but a different command code and an empty text. Within this class it is called
     * from rollback.
     */
    public void indexDelete(int sourceid) throws TMXSegmentProcessorException {

        if (useIndex()) {

            try {

                SunTransEntry entry = new SunTransEntry(new BigDecimal(sourceid), "");

                SunTransIndexCommand entryCommand = new SunTransIndexCommand(1);
                entryCommand.setEntry(entry);

                logger.log(Level.FINEST, "deleting " + sourceid + " from SunLabs index");

                URL servlet = new URL(indexURL);
                URLConnection servletConnection = servlet.openConnection();

                servletConnection.setDoInput(true);
                servletConnection.setDoOutput(true);
                servletConnection.setUseCaches(false);
                servletConnection.setRequestProperty("Content-Type", "java-internal/" + entryCommand.getClass().getName());

                ObjectOutputStream toServlet = new ObjectOutputStream(servletConnection.getOutputStream());

                toServlet.writeObject(entryCommand);
                toServlet.flush();
                toServlet.close();

                // As in indexInsert, opening the response stream waits for the reply and raises
                // IOException for a failed request.
                ObjectInputStream fromServlet = new ObjectInputStream(servletConnection.getInputStream());
                fromServlet.close();
            } catch (IOException ioe) {
                logger.log(Level.SEVERE, "Caught io exception " + ioe.getMessage());
                throw new TMXSegmentProcessorException(
                        "IO Exception during index delete, Please report this error to the following email addres import-support@mail.example \n\n" + ioe.getMessage());
            }
        }

    }

    /**
     * Prepares the attributes row used for one file. It resolves the subject area, reuses an
     * identical attributes row or inserts a new one, stores the row id in tfu and commits.
     */
    public void processTranslationFile(TranslationFileUnit tfu) throws TMXFileProcessorException {

        logger.log(Level.FINER, "Start TFU import");

        // Runs outside the try, so a missing subject area throws TMXFileProcessorException
        // straight to the caller, with no rollback or release. It must precede attributesExist and
        // updateAttributesTable, which both read subjectAreaId.
        subjectAreaId = getSubjectArea(tfu.getSubjectArea());

        try {
            // attributesExist leaves the found id in attributeId, and updateAttributesTable sets
            // the new id on tfu itself. Either way, tfu ends up carrying the row id.
            if (attributesExist(tfu)) {
                logger.log(Level.FINER, "attributes exist");
                tfu.setAttributeId(attributeId);
            } else {
                logger.log(Level.FINER, "attributes does not exist");
                updateAttributesTable(tfu);
            }

            con.commit();
            logger.log(Level.FINER, "committed");
        } catch (Exception e) {
            // On failure the transaction is rolled back and the connection released before the
            // exception is raised. This processor then has no open connection for further imports.
            logger.log(Level.SEVERE, "Caught Exception ", e);

            rollback();
            releaseConnection();

            throw new TMXFileProcessorException();

        }

    }

    /**
     * Undoes the open database transaction and, if the current unit's source was already sent to
     * the index, deletes it there too. Failures are logged and never thrown, so callers can finish
     * their own error handling.
     */
    private void rollback() {

        logger.log(Level.INFO, "Starting rollback");

        try {

            // If this throws, control goes to the SQLException handler and the index step below is
            // not reached.
            con.rollback();
            logger.log(Level.INFO, "con rollback");

            if (insertedIntoIndex) {

                // the flag is this unit's alone: a later unit must not delete this source again
                insertedIntoIndex = false;
                logger.log(Level.INFO, "deleting from index");
                // Uses the sourceid field, which still holds the id that was passed to
                // indexInsert, because no step between the insert and this rollback changes the
                // field.
                indexDelete(sourceid);
                logger.log(Level.INFO, "deleted from index");

            }
        } catch (SQLException sqle) {
            logger.log(Level.INFO, "rollback SQLException");

        } catch (TMXSegmentProcessorException tmxspe) { // unable to remove
            // the entry from the
            // index
            logger.log(Level.SEVERE, "ERROR ! Problem removing entry "
                    + sourceid
                    + " from index during commit !"
                    + "This means the index could be in an inconsistent state !!!");
        }
    }

    /**
     * Must be called before any processing. It switches the connection to manual commit and
     * prepares all seven statements; any failure releases the connection and is raised as
     * TMXFileProcessorException.
     */
    public void makeConnection() throws TMXFileProcessorException {
        logger.info("OracleImportTMXSegmentProcessor makeConnection");

        try {

            // With auto-commit off, nothing is stored until processTranslationFile or
            // processTranslationUnit calls commit, so one unit's source and target rows succeed or
            // fail together.
            con.setAutoCommit(false);

            logger.log(Level.FINEST, "We have currently isolation level : " + con.getTransactionIsolation());
            // CLOB columns are inserted as empty_clob() and filled later through their locators by
            // srcupdateprep. The parameters are, in order: seg_id, format type, language, segment
            // count, component type, text type and message key.
            srcprep = con.prepareStatement("INSERT INTO source (seg_id, text, formatted_text, format_type_id, language_id, segs_in_src, all_segs, comp_type_id, text_type_id, message_id) VALUES ( ?, empty_clob(), empty_clob(), ?, ?, ?, empty_clob(), ?, ?, ?)");
            // Parameter order is text, formatted_text, all_segs, then seg_id, and
            // updateSourceTable binds the CLOBs in that order.
            srcupdateprep = con.prepareStatement("UPDATE source SET text = ?, formatted_text = ?, all_segs = ? WHERE seg_id = ?");
            targetupdateprep = con.prepareStatement("UPDATE target SET target_text = ?, tlo_text = ? WHERE target_id = ?");

            // target_text and tlo_text start empty and are filled through targetupdateprep once
            // the row exists.
            targprep = con.prepareStatement("INSERT INTO target (target_id, source_id, attributes_id, target_text, tlo_text, loc_comment, language_id, import_time, version_identifier) VALUES (?, ?, ?, empty_clob(), empty_clob(), ?, ?, ?, ?)");

            attributesLinkPrep = con.prepareStatement("INSERT INTO attributes_link (source_id, attributes_id) VALUES (?, ?)");

            // Finds an existing source by requiring the database function exactmatch on all_segs
            // to return 1, plus equality on six id and key columns. sourceExist binds the
            // parameters in this order.
            sourceLookUpPrep = con.prepareStatement("select seg_id from source where exactmatch(all_segs, ?) = 1 and source.format_type_id = ? and source.language_id = ? and source.segs_in_src = ? and source.message_id = ? and source.comp_type_id = ? and source.text_type_id = ?");

            // Eight parameters in column order. updateAttributesTable binds them, taking
            // subject_area_id from the subjectAreaId field.
            attributesPrep = con.prepareStatement("INSERT INTO attributes(id, file_identifier, project_id, workspace_build, module, short_book_name, subject_area_id, part_no) VALUES( ?, ?, ?, ?, ?, ?, ?, ?)");

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unable to connect to database. ", e);
            releaseConnection();
            throw new TMXFileProcessorException("There was a database error while attempting to connect to the database. Please report this error to the following email addres import-support@mail.example ");
        }
    }

    /**
     * Closes every prepared statement and then the connection. An SQLException is raised as
     * TMXFileProcessorException, while a NullPointerException from a statement that was never
     * prepared is only logged and ends the closing at that statement.
     */
    public void releaseConnection() throws TMXFileProcessorException {
        logger.info("OracleImportTMXSegmentProcessor releaseConnection");

        try {
            srcprep.close();
            srcupdateprep.close();
            targetupdateprep.close();
            targprep.close();
            attributesLinkPrep.close();
            sourceLookUpPrep.close();
            attributesPrep.close();

            con.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "releaseConnection: ", e);
            throw new TMXFileProcessorException(
                    "There was a database error while attempting to close the connection to the database. Please report this error to the following email addres import-support@mail.example ");
        } catch (NullPointerException e) {
            logger.log(Level.SEVERE, "NullPointerException on closing the result set.");
        }
    }

    /**
     * Inserts one target row linked to vsourceid, then writes the target and tlo texts into its
     * CLOB columns. The row is not committed here.
     */
    private void updateTargetTable(TranslationUnit tu, int vsourceid)
            throws TMXSegmentProcessorException {

        int targetid = -1;
        ResultSet set = null;
        Statement stmt = null;
        ResultSet rest = null;
        Writer targetTextWriter = null;
        Writer tloTextWriter = null;

        try {
            logger.log(Level.FINER, "Updating target table");

            // A scroll-insensitive statement allows set.first() on the sequence query. The same
            // statement later runs the select of the new row, and under JDBC rules that closes
            // set, so the id is read before it.
            stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Draws the new target id from target_id_seq through a query on dual.
            set = stmt.executeQuery("select target_id_seq.nextval from dual");
            set.first();
            targetid = set.getInt("nextval");

            logger.log(Level.FINE, "rargetId = " + targetid);

            long time = Calendar.getInstance().getTimeInMillis();

            Date t = new Date(time);

            logger.log(Level.FINEST, "targetid = " + targetid);
            targprep.setInt(1, targetid);

            logger.log(Level.FINEST, "sourceid = " + vsourceid);
            targprep.setInt(2, vsourceid);

            logger.log(Level.FINEST, "attributeid = " + tu.getAttributeId());
            // The attributes id comes from tu, not from the attributeId field of this class.
            targprep.setInt(3, tu.getAttributeId());

            logger.log(Level.FINEST, "tu.getLocComment() = " + tu.getLocComment());
            targprep.setString(4, tu.getLocComment());

            logger.log(Level.FINEST, "getLanguageId = " + getLanguageId(tu.getTargLang()));
            logger.log(Level.FINEST, "tu.getTargLang() = " + tu.getTargLang());
            // getLanguageId splits a tag such as fr-CA into language and dialect and throws if no
            // row matches. That aborts the unit before the insert runs.
            targprep.setInt(5, getLanguageId(tu.getTargLang()));

            // import_time is stamped with the current time as a java.sql.Date.
            targprep.setDate(6, t);
            logger.log(Level.FINEST, "tu.getVersionIdentifier() = " + tu.getVersionIdentifier());

            targprep.setString(7, tu.getVersionIdentifier());

            logger.log(Level.FINEST, "begin target table update");
            targprep.executeUpdate();
            logger.log(Level.FINEST, "end target table update");

            logger.log(Level.FINEST, "Getting rest result set");

            // Re-reads the row just inserted to get locators for its empty CLOBs. targetid is an
            // int taken from the sequence, so concatenating it adds no quoting.
            rest = stmt.executeQuery("SELECT * FROM target WHERE target_id = " + targetid);

            logger.log(Level.FINEST, "Got rest result set");

            // If the row cannot be read back, the texts stay empty and only a warning is logged.
            // The method then returns normally.
            if (rest.next()) {
                logger.log(Level.FINEST, "rest = " + rest.getInt("target_id"));

                CLOB targetText = ((OracleResultSet) rest).getCLOB("target_text");
                logger.log(Level.FINEST, "Got targetTextClob");

                CLOB tloText = ((OracleResultSet) rest).getCLOB("tlo_text");
                logger.log(Level.FINEST, "Got tloTextClob");

                targetTextWriter = targetText.getCharacterOutputStream();
                logger.log(Level.FINEST, "Got targetTextWriter");

                tloTextWriter = tloText.getCharacterOutputStream();
                logger.log(Level.FINEST, "Got tloTextWriter");

                // Text goes in through the CLOB's character stream. The writers are flushed and
                // closed in the finally block, which runs after the update below.
                targetTextWriter.write(tu.getTargFormatted());

                logger.log(Level.FINEST, "Wrote TargetText");

                tloTextWriter.write(tu.getTloText());

                logger.log(Level.FINEST, "Wrote TloText");

                logger.log(Level.FINEST, "Flushed and closed all writers");

                // Binds the same locators that were just written to, so the row's columns refer to
                // the filled CLOBs.
                targetupdateprep.setClob(1, targetText);

                logger.log(Level.FINEST, "Set targetTextClob");

                targetupdateprep.setClob(2, tloText);

                logger.log(Level.FINEST, "Set tloClob");

                targetupdateprep.setInt(3, targetid);

                logger.log(Level.FINEST, "Set targetid = " + targetid);

                targetupdateprep.executeUpdate();

                logger.log(Level.FINEST, "Executed prepared statement targetupdateprep");

            } else {
                logger.log(Level.WARNING, "Unable to update target table.");
            }
        } catch (SQLException e) {
            // Both SQL and stream errors become TMXSegmentProcessorException carrying the target
            // and source ids, so processTranslationUnit rolls back.
            logger.log(Level.SEVERE, "Exception thrown : Error occured while attempting to update target table " + targetid + " with the source of " + vsourceid, e);
            throw new TMXSegmentProcessorException("Error occured while attempting to update target table " + targetid + " with the source of " + vsourceid);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "IOException thrown : Unable to communicate with database while carrying out update of target table" + targetid + " with the source of " + vsourceid, e);
            throw new TMXSegmentProcessorException("Unable to communicate with database while carrying out update of target table" + targetid + " with the source of " + vsourceid);
        } finally {
            logger.log(Level.FINEST, "Finally Reached");
            // Closing errors are logged, not raised, so they cannot replace an exception already
            // in flight. A reference still null because an earlier step failed ends up in the
            // NullPointerException handler.
            try {
                if (rest != null) rest.close();
                set.close();
                stmt.close();
            } catch (SQLException e) {
                logger.log(Level.FINEST, "SQLException", e);
            } catch (NullPointerException e) {
                logger.log(Level.SEVERE, "NullPointerException on closing the result set.");
            }
            try {
                // Writers stay null when the row was not read back or an earlier step failed. The
                // NullPointerException handler then catches the first flush.
                targetTextWriter.flush();
                targetTextWriter.close();
                tloTextWriter.flush();
                tloTextWriter.close();
            } catch (IOException e) {
                logger.log(Level.FINEST, "IOException", e);
            } catch (NullPointerException e) {
                logger.log(Level.SEVERE, "NullPointerException on closing the result set.");
            }
            logger.log(Level.FINEST, "Finished Finally");
        }
    }

    /**
     * Inserts a new source row and returns its id; fails if no id could be obtained
     */
    private int updateSourceTable(TranslationUnit tu)
            throws TMXSegmentProcessorException {
        int vsourceid = -1;
        ResultSet set = null;
        Statement stmt = null;
        ResultSet rest = null;
        Writer sourceFormattedTextWriter = null;
        Writer allSegsWriter = null;
        Writer sourceUnformattedTextWriter = null;

        try {
            logger.log(Level.FINER, "Update Source table");
            // Scrollable so that set.first() works on the sequence result, as in
            // updateTargetTable.
            stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // The new id comes from source_id_seq and becomes both seg_id and the key that
            // indexInsert later sends.
            set = stmt.executeQuery("select source_id_seq.nextval from dual");
            set.first();
            vsourceid = set.getInt("nextval");

            logger.log(Level.FINEST, "sourceid = " + vsourceid);
            // srcprep parameters 2 to 7 take the ids resolved by setSourceIds, so that call must
            // already have run.
            srcprep.setInt(1, vsourceid);

            logger.log(Level.FINEST, "tu.getSourceUnformatted().length()) = " +
                    tu.getSourceUnformatted().length());

            logger.log(Level.FINEST, "tu.getFormatTypesId() = " + tu.getFormatTypesId());
            srcprep.setInt(2, tu.getFormatTypesId());

            logger.log(Level.FINEST, "tu.getSourceLanguageId() = " + tu.getSourceLanguageId());
            srcprep.setInt(3, tu.getSourceLanguageId());

            logger.log(Level.FINEST, "tu.getNumSourceSegs() = " + tu.getNumSourceSegs());
            srcprep.setInt(4, tu.getNumSourceSegs());

            logger.log(Level.FINEST, "tu.getCompTypesId() = " + tu.getCompTypesId());
            srcprep.setInt(5, tu.getCompTypesId());

            logger.log(Level.FINEST, "tu.getTextTypesId() = " + tu.getTextTypesId());
            srcprep.setInt(6, tu.getTextTypesId());

            logger.log(Level.FINEST, "tu.getMessageKey() = " + tu.getMessageKey());
            srcprep.setString(7, tu.getMessageKey());

            logger.log(Level.FINEST, "Start source table update");
            srcprep.executeUpdate();
            logger.log(Level.FINEST, "End source table update");

            logger.log(Level.FINEST, "Getting rest result set");
            // Reads back the locators of the three empty CLOBs created by the insert. Running this
            // on stmt closes set, which has already been read.
            rest = stmt.executeQuery("SELECT formatted_text,all_segs,text FROM source WHERE seg_id = " + vsourceid);
            logger.log(Level.FINEST, "Got rest result set");

            if (rest.next()) {
                CLOB sourceFormattedTextClob = ((OracleResultSet) rest).getCLOB("formatted_text");
                logger.log(Level.FINEST, "Got sourceFormattedTextClob");

                CLOB allSegsClob = ((OracleResultSet) rest).getCLOB("all_segs");
                logger.log(Level.FINEST, "Got allSegsClob");

                CLOB sourceUnformattedTextClob = ((OracleResultSet) rest).getCLOB("text");
                logger.log(Level.FINEST, "Got sourceUnformattedTextClob");

                sourceFormattedTextWriter = sourceFormattedTextClob.getCharacterOutputStream();
                logger.log(Level.FINEST, "Got sourceFormattedTextWritter");

                allSegsWriter = allSegsClob.getCharacterOutputStream();
                logger.log(Level.FINEST, "Got allSegsWriter");

                sourceUnformattedTextWriter = sourceUnformattedTextClob.getCharacterOutputStream();
                logger.log(Level.FINEST, "Got sourceUnformattedTextWriter");

                // formatted_text receives the formatted source, all_segs receives getAllSourceSegs
                // (the value sourceExist later matches against), and text receives the unformatted
                // source.
                sourceFormattedTextWriter.write(tu.getSourceFormatted());

                logger.log(Level.FINEST, "Wrote SourceFormatted");

                allSegsWriter.write(tu.getAllSourceSegs());
                logger.log(Level.FINEST, "Wrote AllSegs");

                sourceUnformattedTextWriter.write(tu.getSourceUnformatted());
                logger.log(Level.FINEST, "Wrote SourceUnformatted");
                logger.log(Level.FINEST, tu.getSourceUnformatted());

                // Bound in the order of srcupdateprep's SET list: text first, then formatted_text,
                // then all_segs, with the id last.
                srcupdateprep.setClob(1, sourceUnformattedTextClob);
                srcupdateprep.setClob(2, sourceFormattedTextClob);
                srcupdateprep.setClob(3, allSegsClob);
                srcupdateprep.setInt(4, vsourceid);
                srcupdateprep.executeUpdate();
                logger.log(Level.FINEST, "Executed prepared statement srcupdateprep");
            }

            // A -1 id is turned into an SQLException here, so the caller gets
            // TMXSegmentProcessorException instead of a returned -1.
            if (vsourceid == -1) {
                logger.log(Level.WARNING, "Unable to update source table.");
                throw new SQLException("minus 1 id seen");
            }

            logger.log(Level.FINEST, "sourceid = " + vsourceid);

        } catch (SQLException e) {
            logger.log(Level.SEVERE, "SQLException thrown : updateSource " + vsourceid, e);
            throw new TMXSegmentProcessorException();
        } catch (IOException e) {
            logger.log(Level.SEVERE, "IOException thrown : updateSource " + vsourceid, e);
            throw new TMXSegmentProcessorException();
        } finally {
            // Errors while closing are ignored or logged, so the returned id or the pending
            // exception is kept.
            try {
                set.close();
                if (rest != null) rest.close();
                stmt.close();
            } catch (SQLException e) {
            } catch (NullPointerException e) {
                logger.log(Level.SEVERE, "NullPointerException on closing the result set.");
            }
            try {
                sourceFormattedTextWriter.flush();
                sourceFormattedTextWriter.close();
                allSegsWriter.flush();
                allSegsWriter.close();
                sourceUnformattedTextWriter.flush();
                sourceUnformattedTextWriter.close();
            } catch (IOException e) {
            } catch (NullPointerException e) {
                logger.log(Level.SEVERE, "NullPointerException on closing the result set.");
            }
        }
        return vsourceid;
    }

    // doubles single quotes so a value cannot end the SQL string literal early
    private static String escapeQuotes(String value) {
        // Example: it's becomes it''s inside the literal, and null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Maps a language tag to language.id by splitting it on hyphens. en-US queries language 'en'
     * with dialect 'US', while a bare fr queries language 'fr' with a null dialect. No match
     * throws TMXSegmentProcessorException.
     */
    private int getLanguageId(String lang)
            throws TMXSegmentProcessorException {

        int id = -1;
        Statement stmt = null;
        ResultSet set = null;

        logger.log(Level.FINEST, "lang = " + lang);

        try {
            String shortname = "", dialect = "";

            stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            // need to split the lang into short and dialect
            StringTokenizer tokenizer = new StringTokenizer(lang, "-");

            // StringTokenizer skips empty tokens, so en--us still yields en and us. Tokens after
            // the second are ignored: zh-Hant-TW queries zh with dialect HANT.
            if (tokenizer.hasMoreTokens()) {
                shortname = tokenizer.nextToken();
                logger.log(Level.FINEST, "shortname = " + shortname);
            }

            // The language is lowercased and the dialect uppercased before comparison, so en-us
            // and EN-US both look up language 'en' with dialect 'US'.
            if (tokenizer.hasMoreTokens()) {
                dialect = tokenizer.nextToken();
                logger.log(Level.FINEST, "dialect = " + dialect);

                set = stmt.executeQuery("select id from language where language.language='"
                        + escapeQuotes(shortname.toLowerCase())
                        + "' and language.dialect='"
                        + escapeQuotes(dialect.toUpperCase()) + "'");

                logger.log(Level.FINEST, "dialect query executed");

            } else {
                logger.log(Level.FINEST, "begin shortname execution");

                set = stmt.executeQuery("select id from language where language.language='" + escapeQuotes(shortname.toLowerCase())
                        + "' and language.dialect is null");

                logger.log(Level.FINEST, "shortname execution finished");
            }

            // If several rows match, only the first is used.
            if (set.next()) {
                logger.log(Level.FINEST, "id = " + id);
                id = set.getInt("id");
                logger.log(Level.FINEST, "id = " + id);
            }

            // -1 doubles as "not found", so a missing language is raised through the SQLException
            // handler.
            if (id == -1) {
                logger.log(Level.WARNING, "Language \"" + lang + "\" not found.");
                throw new SQLException("minus 1 id seen");
            }

            logger.log(Level.FINER, "langauge id = " + id);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "SQLException thrown getLanguageID ", e);
            throw new TMXSegmentProcessorException();
        } finally {
            try {
                set.close();
                stmt.close();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "SQLException thrown on closing");
            } catch (NullPointerException e) {
                logger.log(Level.SEVERE, "NullPointerException on closing the result set.");
            }
        }
        return id;
    }

    /**
     * Maps a format name, uppercased, to format_types.id. An empty name, or a name with no row,
     * falls back to the 'unknown' row: html queries HTML and, if that is absent, unknown. It
     * throws only when the fallback row is missing too.
     */
    private int getFormatType(String format)
            throws TMXSegmentProcessorException {
        int id = -1;
        Statement stmt = null;
        ResultSet set = null;

        try {
            stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            if (format.length() != 0) {
                set = stmt.executeQuery(
                        "select id from format_types where format_types.name='" +
                        escapeQuotes(format.toUpperCase()) + "'");
            } else {
                set = stmt.executeQuery(
                        "select id from format_types where format_types.name = 'unknown'");
            }

            if (set.next()) {
                id = set.getInt("id");
            } else {
                // Second attempt with the fallback name. Running it on stmt closes the first
                // result set.
                set = stmt.executeQuery(
                        "select id from format_types where format_types.name = 'unknown'");
                if (set.next()) {
                    id = set.getInt("id");
                }
            }
            if (id == -1) {
                logger.log(Level.WARNING, "Format Type \"" + format.toUpperCase() + "\" not found.");
                throw new SQLException("minus 1 id seen");
            }

            logger.log(Level.FINER, "format type id = " + id);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "SQLException thrown : getFormatType ", e);
            throw new TMXSegmentProcessorException();
        } finally {
            try {
                set.close();
                stmt.close();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "SQLException thrown on closing");
            } catch (NullPointerException e) {
                logger.log(Level.SEVERE, "NullPointerException on closing the result set.");
            }
        }
        return id;
    }

    /**
     * Maps a component name, compared as given without case change, to comp_types.id. An empty
     * name selects the 'none' row, and an unknown name throws instead of falling back.
     */
    private int getComponentType(String component)
            throws TMXSegmentProcessorException {
        int id = -1;
        Statement stmt = null;
        ResultSet set = null;

        try {
            stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            if (component.length() != 0) {
                set = stmt.executeQuery(
                        "select id from comp_types where comp_types.name='" +
                        escapeQuotes(component) + "'");
            } else {
                set = stmt.executeQuery(
                        "select id from comp_types where comp_types.name = 'none'");
            }

            if (set.next()) {
                id = set.getInt("id");
            }
            if (id == -1) {
                logger.log(Level.WARNING, "component type \"" + component + "\" not found");
                throw new SQLException("minus 1 id seen");
            }
            logger.log(Level.FINER, "component type id = " + id);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "SQLException thrown : getComponentType ", e);
            throw new TMXSegmentProcessorException();
        } finally {
            try {
                set.close();
                stmt.close();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "SQLException thrown on closing");
            } catch (NullPointerException e) {
                logger.log(Level.SEVERE, "NullPointerException on closing the result set.");
            }
        }
        return id;
    }

    /**
     * Maps a text type name to text_types.id in the same way: 'other' for an empty name, and no
     * fallback for an unknown one.
     */
    private int getTextType(String text)
            throws TMXSegmentProcessorException {
        int id = -1;
        Statement stmt = null;
        ResultSet set = null;

        try {
            stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            if (text.length() != 0) {
                set = stmt.executeQuery(
                        "select id from text_types where text_types.name='" +
                        escapeQuotes(text) + "'");
            } else {
                set = stmt.executeQuery(
                        "select id from text_types where text_types.name = 'other'");
            }

            if (set.next()) {
                id = set.getInt("id");
            }
            if (id == -1) {
                logger.log(Level.WARNING, "Text Type \"" + text + "\" not found.");
                throw new SQLException("minus 1 id seen");
            }
            logger.log(Level.FINER, "text type id = " + id);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "SQLException thrown : getTextType ", e);
            throw new TMXSegmentProcessorException();
        } finally {
            try {
                set.close();
                stmt.close();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "SQLException thrown on closing");
            } catch (NullPointerException e) {
                logger.log(Level.SEVERE, "NullPointerException on closing the result set.");
            }
        }
        return id;
    }

    /**
     * Resolves and stores on tu the four lookup ids that sourceExist and updateSourceTable bind.
     * The first unknown value throws, and the lookups after it do not run.
     */
    private void setSourceIds(TranslationUnit tu) throws TMXSegmentProcessorException {
        tu.setCompTypesId(getComponentType(tu.getComponentType()));
        tu.setTextTypesId(getTextType(tu.getTextTypes()));
        tu.setSourceLanguageId(getLanguageId(tu.getSourceLang()));
        tu.setFormatTypesId(getFormatType(tu.getFormatType()));
    }

    /**
     * Looks for a source row identical to tu in all seven match columns and reports whether one
     * exists. As a side effect it leaves the matching seg_id, or -1, in the sourceid field that
     * processTranslationUnit uses next.
     */
    private boolean sourceExist(TranslationUnit tu)
            throws TMXSegmentProcessorException {
        boolean returnvalue = true;
        ResultSet set = null;

        try {
            int found = -1;

            logger.log(Level.FINEST, "tu.getAllSourceSegs() = " + tu.getAllSourceSegs());
            sourceLookUpPrep.setString(1, tu.getAllSourceSegs());

            sourceLookUpPrep.setInt(2, tu.getFormatTypesId());

            logger.log(Level.FINEST, "tu.getSourceLanguageId() = " + tu.getSourceLanguageId());
            sourceLookUpPrep.setInt(3, tu.getSourceLanguageId());

            logger.log(Level.FINEST, "tu.getNumSourceSegs() = " + tu.getNumSourceSegs());
            sourceLookUpPrep.setInt(4, tu.getNumSourceSegs());

            logger.log(Level.FINEST, "tu.getMessageKey() = " + tu.getMessageKey());
            sourceLookUpPrep.setString(5, tu.getMessageKey());

            logger.log(Level.FINEST, "tu.getCompTypesId() = " + tu.getCompTypesId());
            sourceLookUpPrep.setInt(6, tu.getCompTypesId());

            logger.log(Level.FINEST, "tu.getTextTypesId() = " + tu.getTextTypesId());
            sourceLookUpPrep.setInt(7, tu.getTextTypesId());

            logger.log(Level.FINEST, "executing query");
            // If several rows match, the first one returned is taken. The query has no ORDER BY,
            // so the database decides which row that is.
            set = sourceLookUpPrep.executeQuery();
            logger.log(Level.FINEST, "finished executing query");

            if (set.next()) {
                logger.log(Level.FINEST, "matching source found");
                found = set.getInt("seg_id");
            }

            logger.log(Level.FINEST, "seg_id = " + found);

            if (found == -1) {
                logger.log(Level.FINEST, "return false");
                returnvalue = false;
            }
            // Assigned even when nothing matched, so sourceid is -1 until updateSourceTable
            // replaces it.
            sourceid = found;

            logger.log(Level.FINEST, "sourceid = " + sourceid);
            logger.log(Level.FINEST, "return true");

        } catch (SQLException e) {
            logger.log(Level.SEVERE, "SQLException thrown : sourceExist ", e);
            throw new TMXSegmentProcessorException();
        } finally {
            try {
                // The prepared statement stays open for reuse; only the result set is closed.
                set.close();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "SQLException thrown on closing");
            } catch (NullPointerException e) {
                logger.log(Level.SEVERE, "NullPointerException on closing the result set.");
            }
        }

        return returnvalue;
    }

    /**
     * Allocates a new id from attrib_id_seq, stores it in attributeId and tfu, and inserts the
     * attributes row with the current subjectAreaId. An SQL error becomes a
     * TMXFileProcessorException that lists every attribute value.
     */
    private void updateAttributesTable(TranslationFileUnit tfu)
            throws TMXFileProcessorException {

        ResultSet set = null;
        Statement stmt = null;

        try {
            stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            set = stmt.executeQuery("select attrib_id_seq.nextval from dual");
            set.first();
            attributeId = set.getInt("nextval");

            // Set on tfu before the insert runs, so tfu already carries the id even if the insert
            // then fails.
            tfu.setAttributeId(attributeId);

            attributesPrep.setInt(1, attributeId);
            attributesPrep.setString(2, tfu.getFileIdentifier());
            attributesPrep.setInt(3, tfu.getProjectId());
            attributesPrep.setString(4, tfu.getWorkspaceBuild());
            attributesPrep.setString(5, tfu.getModule());
            attributesPrep.setString(6, tfu.getShortBookName());
            attributesPrep.setInt(7, subjectAreaId);
            attributesPrep.setString(8, tfu.getPartNo());

            attributesPrep.executeUpdate();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "UpdateAttributes failed\n" +
                    "FileIdentifier = " + tfu.getFileIdentifier() + "\n" +
                    "ProjectId = " + tfu.getProjectId() + "\n" +
                    "WorkspaceBuild = " + tfu.getWorkspaceBuild() + "\n" +
                    "Module = " + tfu.getModule() + "\n" +
                    "ShortBookName = " + tfu.getShortBookName() + "\n" +
                    "SubjectAreaId = " + subjectAreaId + "\n" +
                    "PartNo = " + tfu.getPartNo(), e);
            throw new TMXFileProcessorException(
                    "A database error occured while attempting to update the atrributes table. \n This error may have been caused by invalid attribute values being entered. \nPlease check that your attributes are valid. \n\nIf you believe your attributes are correct, then plesae report this bug to import-support@mail.example \n\nThe attributes you entered are as follows: \n" +
                    "FileIdentifier = " + tfu.getFileIdentifier() + "\n" +
                    "ProjectId = " + tfu.getProjectId() + "\n" +
                    "WorkspaceBuild = " + tfu.getWorkspaceBuild() + "\n" +
                    "Module = " + tfu.getModule() + "\n" +
                    "ShortBookName = " + tfu.getShortBookName() + "\n" +
                    "SubjectAreaId = " + subjectAreaId + "\n" +
                    "PartNo = " + tfu.getPartNo());
        } finally {
            try {
                set.close();
                stmt.close();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "SQLException thrown on closing");
            } catch (NullPointerException e) {
                logger.log(Level.SEVERE, "NullPointerException on closing the result set.");
            }
        }
    }

    /**
     * Looks up subject_area.id by exact subject text. An empty name throws without a message, and
     * an unknown name throws with a message asking the user to check the subject area.
     */
    private int getSubjectArea(String subjarea)
            throws TMXFileProcessorException {
        int id = -1;
        Statement stmt = null;
        ResultSet set = null;

        logger.log(Level.FINEST, "Subject area = " + subjarea);

        try {
            stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            logger.log(Level.FINEST, "Subject area length = " + subjarea.length());
            // Thrown before any query. It is not an SQLException, so it leaves the method without
            // the detailed message built in the handler below.
            if (subjarea.length() <= 0) {
                throw new TMXFileProcessorException();
            }

            set = stmt.executeQuery("select id from subject_area where subject_area.subject='" + escapeQuotes(subjarea) + "'");

            if (set.next()) {
                id = set.getInt("id");
            }
            if (id == -1) {
                logger.log(Level.WARNING, "Subject Area \"" + subjarea + "\" not found.");
                throw new SQLException("minus 1 id seen");
            }
            logger.log(Level.FINER, "subject area id = " + id);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "A database error occured while checking the id of the subject area: " + subjarea, e);
            throw new TMXFileProcessorException(
                    "A database error occured while checking the id of the subject area: " + subjarea + "\n\n. This may be caused by an invalid subject area in the TMX file or the TMX attributes file. \nPlease check that the subject area is valid. \n\nIf you believe the subject area is correct, then plesae report this error to import-support@mail.example");
        } finally {
            try {
                set.close();
                stmt.close();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "SQLException thrown on closing");
            } catch (NullPointerException e) {
                logger.log(Level.SEVERE, "NullPointerException on closing the result set.");
            }
        }
        return id;
    }

    /**
     * Checks for an attributes row equal to tfu in all seven columns, comparing project_id and
     * subject_area_id against quoted numbers such as '42'. The found id, or -1, goes into
     * attributeId, and the result says whether a row exists.
     */
    private boolean attributesExist(TranslationFileUnit tfu)
            throws TMXFileProcessorException {
        boolean returnvalue = true;
        Statement stmt = null;
        ResultSet set = null;

        try {
            stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            set = stmt.executeQuery("" +
                    "select id from attributes where attributes.file_identifier = '" +
                    escapeQuotes(tfu.getFileIdentifier()) +
                    "' and attributes.project_id = '" +
                    tfu.getProjectId() +
                    "' and attributes.workspace_build = '" +
                    escapeQuotes(tfu.getWorkspaceBuild()) +
                    "' and attributes.module = '" +
                    escapeQuotes(tfu.getModule()) +
                    "' and attributes.short_book_name = '" +
                    escapeQuotes(tfu.getShortBookName()) +
                    "' and attributes.subject_area_id = '" +
                    subjectAreaId +
                    "' and attributes.part_no = '" +
                    escapeQuotes(tfu.getPartNo()) + "'");

            int returnedid = -1;

            if (set.next()) {
                returnedid = set.getInt("id");
            }

            if (returnedid == -1) {
                returnvalue = false;
            }

            // Written even when no row matched, which leaves attributeId at -1 until
            // updateAttributesTable assigns a new one.
            attributeId = returnedid;

            logger.log(Level.FINER, "attributeId = " + attributeId);

        } catch (SQLException e) {
            logger.log(Level.SEVERE, "attributeExist failed", e);
            throw new TMXFileProcessorException(
                    "A database error occured while checking if your Attributes exist, \n" +
                    "please report the error to import-support@mail.example");
        } finally {
            try {
                set.close();
                stmt.close();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "SQLException thrown on closing");
            } catch (NullPointerException e) {
                logger.log(Level.SEVERE, "NullPointerException on closing the result set.");
            }
        }
        return returnvalue;
    }

    /**
     * Switching this off makes every later indexInsert and indexDelete a no-op, including the
     * delete that rollback issues.
     */
    public void setUseIndex(boolean value) {
        useIndex = value;
    }

    public boolean useIndex() {
        return useIndex;
    }

}
