/*
 * Turns Consultation objects and their answers into one flat list of rows that share a single
 * shape, with isAnswer telling a question row from an answer row. createList walks each
 * consultation, adds a row for it, then adds one row per answer right after it, so the order of
 * the result mirrors the input. The constructors take their field values from the source objects'
 * getters, and the setters can change those values later.
 */
package com.jalsatia.bean.activities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConsultationList implements Serializable {

    private int id;
    private String body;
    private int created_at;
    private int updated_at;
    private Consultation.UserDetailEntity userDetail;
    private boolean isAnswer;


    /**
     * Rows made this way count as questions until setIsAnswer changes them.
     */
    public ConsultationList(){
        this.isAnswer=false;
    }

    public ConsultationList(Consultation consultation){
        this.id=consultation.getId();
        this.body=consultation.getBody();
        this.created_at=consultation.getCreated_at();
        this.updated_at=consultation.getUpdated_at();
        this.userDetail=consultation.getUserDetail();
        this.isAnswer=false;
    }

    public ConsultationList(Consultation.AnswersEntity consultation){
        this.id=consultation.getId();
        this.body=consultation.getBody();
        this.created_at=consultation.getCreated_at();
        this.updated_at=consultation.getUpdated_at();
        this.userDetail=consultation.getUserDetail();
        this.isAnswer=true;
    }

    // Flattens each consultation into the list, followed directly by its answers.
    public static List<ConsultationList>createList(List<Consultation> oldList, List<ConsultationList> newList){
        // A null source yields null rather than an empty list, so callers must handle null.
        if(oldList==null){
            return null;
        }
        // Passing an existing list appends the new rows to it. Passing null starts a new
        // ArrayList, which is what the one-argument overload does.
        if(newList==null){
            newList=new ArrayList<>();
        }
        for (int i=0;i<oldList.size();i++){
            ConsultationList parent=new ConsultationList(oldList.get(i));
            newList.add(parent);
            // Example: consultation A with answers a1 and a2, then consultation B with a null or
            // empty answer list, produce [A, a1, a2, B] with isAnswer false, true, true, false.
            if(oldList.get(i).getAnswers()!=null&&oldList.get(i).getAnswers().size()!=0){
                for (int j=0;j<oldList.get(i).getAnswers().size();j++){
                    ConsultationList child=new ConsultationList(
                            oldList.get(i).getAnswers().get(j));
                    newList.add(child);
                }
            }
        }
        return newList;
    }

    public static List<ConsultationList>createList(List<Consultation> oldList){
        return createList(oldList,null);

    }

    public int getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public int getCreated_at() {
        return created_at;
    }

    public int getUpdated_at() {
        return updated_at;
    }

    public Consultation.UserDetailEntity getUserDetail() {
        return userDetail;
    }

    public boolean isAnswer() {
        return isAnswer;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(int updated_at) {
        this.updated_at = updated_at;
    }

    public void setUserDetail(Consultation.UserDetailEntity userDetail) {
        this.userDetail = userDetail;
    }

    public void setIsAnswer(boolean isAnswer) {
        this.isAnswer = isAnswer;
    }
}
