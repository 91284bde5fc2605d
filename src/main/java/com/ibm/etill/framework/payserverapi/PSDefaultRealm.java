/*
 * Keeps a file-based user realm in which each line of the file is the Base64 encoding of the UTF-8
 * text userid:password. readRealm decodes the file into a Properties map and holds it in a static
 * cache tied to the file's modification time; every lookup, authentication and update goes through
 * that map. addUser and removeUser read the map, change it, and rewrite the whole file with
 * writeRealm. init must be called first to fix the file. main offers add, remove and list commands
 * from the command line, each run on a fresh instance.
 */
package com.ibm.etill.framework.payserverapi;

import com.ibm.etill.framework.realm.PaymentServletRealm;
import com.ibm.etill.framework.realm.RealmException;
import com.ibm.etill.framework.realm.UserList;
import com.ibm.etill.framework.xdm.Base64utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is a program that can be used to maintain
 * a file based realm.
 */
public class PSDefaultRealm extends PaymentServletRealm {
  
  /**
   * Key in the realm properties whose value names the realm file; when it is absent the file falls
   * back to PSRealm, resolved against the working directory.
   */
  private static final String REALM_FILE_TOKEN = "RealmFile";
  /**
   * Charset used to turn the Base64 text of each line into bytes and back; Base64 output is plain
   * ASCII, so this mapping is one byte per character.
   */
  private static String ISO8859_1 = "ISO8859_1";

  /** the default file name for the realm */
  private static final String DEFAULT_REALM_FILE = "PSRealm";

  /** is this realm case sensitive? */
  private static final boolean CASESENSITIVE = true;

  /** holds the realm after it has been read for the first time */
  private static Properties cacheRealm = null;

  /** holds that last modified date of the file that is currently being cached */
  private static long cacheLastModified = -1;

  /** the file that holds the realm information */
  private File realmFile;

  /**
   * Sets the file from the RealmFile property, then loads it once and fails with RealmException
   * when the realm holds no users, so an empty realm is rejected at start-up.
   */
  public void init(Properties realmProperties) throws RealmException {
    
    //read the realm file name
    init(realmProperties.getProperty(REALM_FILE_TOKEN));

    //read the realm and make sure it is NOT empty
    Properties users = readRealm();
    if (users == null || users.size() == 0) {

      //log what we are about to do
      if (isTracing())
        trace("Realm '" + getRealmName() + "' is empty and therefore unusable");

      //throw the exception
      throw new RealmException();
      
    }
  }

  /**
   * Only records the file and reads nothing until readRealm; a null name selects PSRealm.
   */
  public void init(String realmFileName) {
    realmFile = new File((realmFileName != null) ? realmFileName : DEFAULT_REALM_FILE);
  }

  public UserList getUserNames(String userFilter) {

    //log the fact that we are getting user names
    if (isTracing())
      trace("getting user names matching '" + userFilter + "'...");

    //get the names out of the realm that match the filter
    Properties users = readRealm();
    // Matching is a case-insensitive substring test. An empty filter matches every name, because
    // indexOf of an empty string is 0, which is how listUsers gets them all.
    String upperFilter = userFilter.toUpperCase();
    Vector v = new Vector();
    Enumeration e = users.keys();
    String name = null;
    while (e.hasMoreElements()) {
      name = (String) e.nextElement();
      if (name.toUpperCase().indexOf(upperFilter) != -1)
        v.addElement(name);
    }

    //log the names that were selected
    if (isTracing())
      trace("returning " + v.size() + " matching users!");

    //return the list of names that match the filter
    return new UserList(v, v.size());

  }

  /**
   * The filter is a case-insensitive substring check on the user and is skipped when the filter is
   * null. The realm lookup that follows compares names exactly, so user Admin with filter adm
   * passes the filter but is found only if the realm holds Admin, not admin.
   */
  public boolean isUserInRealm(String user, String userFilter) {

    //log the fact that we are determining if the user is in the filter
    if (isTracing())
      trace("checking for user  '" + user + "against filter " + userFilter + "'...");

    //if we don't match the filter, we aren't in the realm!  If we do match the filter.
    //we still might not be in the realm!  Assume we are not to begin with
    boolean match = true;
    boolean found = false;
    if (userFilter != null) {
      String upperFilter = userFilter.toUpperCase();
      String upperUser = user.toUpperCase();
      if (upperUser.indexOf(upperFilter) == -1)
        match = false;
    }

    //if we match the filter, check to see if we are found in the realm
    if (match) {
      Properties users = readRealm();
      Enumeration e = users.keys();
      String name = null;
      while (e.hasMoreElements()) {
        name = (String) e.nextElement();
        // Exact equals keeps the case-sensitive rule that isCaseSensitiveRealm reports.
        if (name.equals(user)) {
          found = true;
          break;
        }
      }
    }

    //log whether or not the user was found in the realm
    if (isTracing())
      trace("user '" + user + "' " + ((found) ? "" : "not ") + "found!");

    //return the result
    return found;

  }

  public boolean isCaseSensitiveRealm() {
    return true;  //this is always true for this realm
  }

  public String getAuthenticatedUser(HttpServletRequest request) {

    //get the user name that was provided in the request
    String userName = getFromHTTPAuthorizationString(request, USERID);

    //if the user was not provided, we can't get an authenticated username
    if (userName == null) {
      return null;
    }

    //get the password that the user provided
    Properties users = readRealm();
    // An unknown user gives a null stored password, and the check below then rejects the request
    // just as it does a wrong password, so both failures look the same to the caller.
    String actualPassword = users.getProperty(userName);
    String inputPassword = getFromHTTPAuthorizationString(request, PASSWORD);

    //determine if the user is authenticated
    if (actualPassword != null && inputPassword != null && actualPassword.equals(inputPassword)) {
      if (isTracing())
        trace("user '" + userName + "' was authenticated OK!");
      return userName;
    } else {
      if (isTracing())
        trace("user '" + userName + "' was not authenticated!");
      return null;
    }

  }

  public String getRealmName() {
    return "PSDefaultRealm [" + realmFile.getAbsolutePath() + "]";
  }
  
  public void addUser(String userName, String password) {
	  // A colon in either value is refused because each stored line is split on its last colon.
	  // The refusal is only printed: the realm is left unchanged and no error reaches the caller.
	  // Adding an existing user overwrites that user's password.
	  if ((userName.indexOf(":") <= -1) && (password.indexOf(":") <= -1)) {
		  Properties users = readRealm();
		  users.put(userName, password);
		  writeRealm(users);
	  } else {
		  System.out.println("PSDefaultRealm <userid> or <password> can not contain a colon (:)");
	  }
  }

  public void removeUser(String userName) {
    // Removing a user who is absent still rewrites the file with the same entries.
    Properties users = readRealm();
    users.remove(userName);
    writeRealm(users);
  }

  /**
   * Returns the cached map while the file's modification time is no newer than the time recorded
   * at the last read. Otherwise, if the file exists, it decodes the file line by line and
   * refreshes the cache. A file missing on the first read, whose lastModified is 0 against the
   * initial -1, yields an empty map. A read error yields whatever lines were decoded before it.
   */
  public Properties readRealm() {

    //log what we are about to do
    if (isTracing())
      trace("reading realm...");

    //create a properties to be returned when the operation is complete
    Properties prop = new Properties();

    //determine if the file has changed
    if (realmFile.lastModified() <= cacheLastModified) {

      //log what we are about to do
      if (isTracing())
        trace("using the cached realm...");

      // The cached object itself is returned, and the cache is static, so all instances share it.
      prop = cacheRealm;

    } else if (realmFile.exists()) {

      //get a reader for the file        
      BufferedReader reader = null;

      //read all of the lines from the file
      try {

        //log what we are about to do
        if (isTracing())
          trace("reading the realm from the file...");

        reader = new BufferedReader(new FileReader(realmFile));

        String line = null;
        while (reader.ready() && (line = reader.readLine()) != null) {
          byte[] comboBytes = Base64utils.base64decode(line.getBytes(ISO8859_1));
          String combo = new String(comboBytes, "UTF8");
          // Splits on the last colon: a line decoding to user1:pw1 gives user1 and pw1, while one
          // with no colon becomes a user with an empty password.
          int pos = combo.lastIndexOf(":");
          String userid = (pos != -1) ? combo.substring(0, pos) : combo;
          String password = (pos != -1) ? combo.substring(pos + 1) : "";
          prop.put(userid, password);
        }

        //update the cache
        cacheRealm = prop;
        // Records the file time alongside the cached map so later calls can skip decoding while
        // the file is unchanged.
        cacheLastModified = realmFile.lastModified();

        //log the fact that we are finished
        if (isTracing())
          trace("realm read!");

      } catch (IOException ioe) {

        //get a string representation of the exception
        StringWriter sw = new StringWriter();
        // The stack trace is turned into text only for the trace; the error is not rethrown, and
        // the cache keeps its earlier contents.
        ioe.printStackTrace(new PrintWriter(sw));

        //log the fact that an error occurred while reading the realm
        if (isTracing())
          trace("error reading realm file: " + sw.toString());

      } finally {
        try {
          if (reader != null) {
            reader.close();
          }
        } catch (Exception e) {
        }
      }

    }

    //return what we have
    return prop;

  }

  /**
   * Replaces the whole file with one encoded line per entry, in the map's enumeration order;
   * readRealm notices the change through the file's modification time. Write errors are only
   * traced.
   */
  public void writeRealm(Properties prop) {

    //log what we are about to do
    if (isTracing())
      trace("writing realm...");

    //create a buffered writer
    BufferedWriter writer = null;

    //iterate over the property information and write it to the file
    try {
      writer = new BufferedWriter(new FileWriter(realmFile));
      Enumeration e = prop.keys();
      String userid = null;
      String password = null;
      String combo = null;
      while (e.hasMoreElements()) {
        userid = (String) e.nextElement();
        password = prop.getProperty(userid);
        combo = userid + ":" + password;
        // The UTF-8 bytes of userid:password are Base64 encoded, which is the inverse of the
        // decoding in readRealm.
        byte[] comboBytes = Base64utils.base64encode(combo.getBytes("UTF8"));
        writer.write(new String(comboBytes, ISO8859_1));
        writer.newLine();
      }

      //log the fact that we are finished
      if (isTracing())
        trace("realm written!");

    } catch (IOException ioe) {

      //get a string representation of the exception
      StringWriter sw = new StringWriter();
      ioe.printStackTrace(new PrintWriter(sw));

      //log the fact that an error occurred while writing the realm
      if (isTracing())
        trace("error writing realm file: " + sw.toString());

    } finally {
      try {
        if (writer != null) {
          writer.close();
        }
      } catch (Exception e) {
      }
    }

  }

  /**
   * This method is an interface to creating/updating/deleting user names.
   *
   * Usage:  PSDefaultRealm <realmFileName> [ add <userid> <password> ] | 
   *                                        [ remove <userid> ] | 
   *                                        [ list ]
   */
  public static void main(String[] args) {
    // A file name and a command are both required. add then needs exactly a user and a password,
    // remove exactly a user, and list ignores any extra arguments; command names are matched
    // ignoring case.
    if (args.length <= 1) {
      showUsage();
      return;
    } else {
      String realmFileName = args[0];
      String command = args[1];
      if (command.equalsIgnoreCase("ADD")) {
        if (args.length != 4) {
          showUsage();
          return;
        } else {
          addUser(realmFileName, args[2], args[3]);
        }
      } else if (command.equalsIgnoreCase("REMOVE")) {
        if (args.length != 3) {
          showUsage();
          return;
        } else {
          removeUser(realmFileName, args[2]);
        }
      } else if (command.equalsIgnoreCase("LIST")) {
        listUsers(realmFileName);
      } else {
        showUsage();
      }
    }
  }

  /**
   * Shows the usage for this program.
   */
  private static void showUsage() {
    System.out.println("usage:  PSDefaultRealm <realmFileName> [ add <userid> <password> ] | ");
    System.out.println("                                       [ remove <userid> ] | ");
    System.out.println("                                       [ list ]");
  }

  /**
   * Lists the users in the realm.
   */
  private static void listUsers(String realmFile) {
    PSDefaultRealm realm = new PSDefaultRealm();
    realm.init(realmFile);
    // The empty filter matches every user; the printed numbering starts at 1.
    UserList v = realm.getUserNames("");
    for (int i=0; i<v.size(); i++) {
      System.out.println("" + (i+1) + ": '" + v.elementAt(i) + "'");    
    }
  }

  /**
   * Adds a user to the realm.
   */
  private static void addUser(String realmFile, String user, String password) {
    PSDefaultRealm realm = new PSDefaultRealm();
    realm.init(realmFile);
    realm.addUser(user, password);
  }

  /**
   * Removes a user from the realm.
   */
  private static void removeUser(String realmFile, String user) {
    PSDefaultRealm realm = new PSDefaultRealm();
    realm.init(realmFile);
    realm.removeUser(user);
  }

}
