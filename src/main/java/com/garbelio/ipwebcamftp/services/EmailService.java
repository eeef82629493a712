/*
 * Exposes an email sender as a file service: openManager decodes a settings token and, when its
 * type is "email", returns an EmailSession. Each item written through openOperations becomes a
 * MailPart held in the session, and options set on a part mark it as the subject or the body.
 * isReady then builds one EmailMessage from the stored settings and the collected parts, and sends
 * it. isReady reports false if sending throws and true otherwise.
 */
package com.garbelio.ipwebcamftp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import options.ChoiceDialog;

import options.NativeArrays;

import fileworks.rpc.FileLister;

import fileworks.rpc.FileManager;

import fileworks.rpc.FileOperations;

import fileworks.rpc.FileService;

import email.EmailMessage;

import support.TokenCodec;

import keys.EmailKeys;

import options.OptionSink;

public class EmailService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        // Each bind returns a new stub, and every openManager call builds an independent session
        // from the settings packed into the uri.
        return new FileService.Stub(){

            @Override
            public final FileManager openManager(String uri) {

                String args = TokenCodec.decode(uri);
                // A token that cannot be decoded, a load that yields no settings row, or a row
                // whose type is not "email" all return null, so the caller gets no manager.
                if(args == null)
                    return null;
                ChoiceDialog settings = ChoiceDialog.create(null, new Object[0], NativeArrays.copy(EmailKeys.TEMPLATE));
                NativeArrays.load(args, settings, EmailKeys.TEMPLATE);
                if(settings.size() < 1)
                    return null;  
                if(!"email".equals(settings.get(0, EmailKeys.TYPE)))
                    return null;

                return new EmailSession(settings);
            }

        };
    }

    public final class EmailSession extends FileManager.Stub{

        public final ChoiceDialog settings;

        public EmailSession(ChoiceDialog settings){
            this.settings = settings;
        }

        /**
         * One written item; its data and name are inherited, and setOption decides whether it
         * becomes the subject, the body or an attachment.
         */
        public final class MailPart extends OptionSink{

            public boolean isSubject;
            public boolean isBody;

            public MailPart(String fileName) {
                super(fileName);
            }

            @Override
            public final boolean setOption(String osKey) {

                // Both option keys route to the body; any other key returns false, so the caller
                // can tell that the option was not taken.
                if("description".equals(osKey) ||
                        "message".equals(osKey)){
                    isBody = true;
                    return true;
                }
                if("subject".equals(osKey)){
                    isSubject = true;
                    return true;
                }
                return false;
            }

        }

        /**
         * Every part opened in this session, in opening order; isReady reads them all, and nothing
         * here removes them.
         */
        public ArrayList<MailPart> parts = new ArrayList<>();

        @Override
        public final FileLister openLister(String[] folder) {
            // The session cannot list folders or check access, so these calls always answer null
            // and false.
            return null;
        }

        @Override
        public final boolean checkAccess(String[] path) {
            return false;
        }

        @Override
        public final String[] getRoots() {
            return new String[]{ "com.garbelio.fileworks.TRAIT_WRITE", "com.garbelio.fileworks.TRAIT_TRANSACTIONAL" };
        }

        @Override
        public final FileOperations openOperations(String[] uriPath, int hint) {

            // Only an empty or single-element path is accepted; an empty path yields a part with a
            // null name.
            if(uriPath.length > 1)
                return null;

            MailPart mailPart = new MailPart(uriPath.length == 0? null : uriPath[0]);                             

            // The part is stored before it is returned, so data written to it later is still seen
            // by isReady.
            parts.add(mailPart);
            return mailPart;
        }

        @Override
        public final boolean isReady() {

            EmailMessage mailSender = new EmailMessage(
                    (String)settings.get(0, EmailKeys.HOST),
                    (Integer)settings.get(0, EmailKeys.PORT),
                    (Integer)settings.get(0, EmailKeys.SECURITY));            

            ArrayList<MailPart> attachements = new ArrayList<EmailService.EmailSession.MailPart>();
            // Parts without data are dropped, and a part whose name is the empty string is kept
            // only when it is marked as subject or body.
            for(MailPart part : parts)
                if(part.data != null && (part.isSubject || part.isBody || !"".equals(part.name)))
                    attachements.add(part);

            // These settings defaults stay in effect unless a non-empty subject or body part
            // replaces them.
            String subject = (String) settings.get(0, EmailKeys.DEFAULT_SUBJECT);
            String message = (String) settings.get(0, EmailKeys.DEFAULT_MESSAGE);

            // Later parts override earlier ones, and a part marked as both counts as the body. For
            // example, body parts "a" then "" leave the message as "a".
            for(MailPart part : attachements)
            {
                if(part.isBody){
                    String val = new String(part.data);
                    if(!"".equals(val))
                        message = val;
                }                    
                else{
                    if(part.isSubject){
                        String val = new String(part.data);
                        if(!"".equals(val))
                            subject = val;
                    }
                    else{                          
                        mailSender.addAttachment(new ByteArrayInputStream(part.data), part.name);  
                    }                        

                }                    
            }

            mailSender.subject = subject;
            mailSender.body = message;
            mailSender.username = (String) settings.get(0, EmailKeys.USER);
            mailSender.password = (String) settings.get(0, EmailKeys.PASSWORD);
            mailSender.fromAddress = (String) settings.get(0, EmailKeys.FROM);
            mailSender.recipients = (String) settings.get(0, EmailKeys.TO);


            // Any exception from send, of any kind, makes isReady return false.
            try {
                mailSender.send();
            } catch (Exception e) {
                return false;
            }

            return true;
        }


    }

}
